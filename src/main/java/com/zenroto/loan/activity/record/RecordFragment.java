/*
 * Shows the user's loan application records in a pull-to-refresh list that is filled by
 * ApplicationListRequest replies. onResume and pull-down load the first page, which replaces both
 * the list and the adapter. Pull-up sends the id and time of the last record and appends the
 * reply. The loadingMore flag tells onEvent(ProductListResponse) whether to replace or to append.
 * Pull-up is enabled only while the last reply held at least five records. Error codes in
 * ApiRequest events lead to the login or identity screens, and push events show a notice that can
 * open an application's details.
 */
package com.zenroto.loan.activity.record;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenroto.loan.R;
import com.zenroto.loan.activity.BaseFragment;
import com.zenroto.loan.activity.LoginActivity;
import com.zenroto.loan.activity.home.HelpActivity;
import com.zenroto.loan.activity.setting.IdentityActivity;
import com.zenroto.loan.model.Product;
import com.zenroto.loan.net.api.ApplicationListRequest;
import com.zenroto.loan.response.ProductListResponse;
import com.zenroto.loan.push.PushMessageEvent;
import com.zenroto.loan.storage.SessionManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import cn.a.a.a.net.ApiRequest;

import org.apache.commons.lang.StringUtils;

public class RecordFragment extends BaseFragment {

    private View rootView;
    private PullToRefreshListView listView;
    private RecordAdapter adapter;
    private List<Product> records = new ArrayList<Product>();
    /**
     * Shared by the refresh listener and the reply handler. When true, the next
     * ProductListResponse is appended to records instead of replacing them.
     */
    private boolean loadingMore = false;
    /**
     * Holds the id of the last record as sent by the most recent pull-up.
     */
    private String lastId = "";

    public RecordFragment() {
        super(true, R.id.ll_root_fragment_record_bg);
    }

    private void setupListeners() {
        TextView helpView = (TextView) getActivity().findViewById(R.id.tv_record_help);
        // The views are looked up through the activity after it is created. onResume runs after
        // onActivityCreated, so listView is set before the first reply reaches onEvent.
        listView = (PullToRefreshListView) getActivity().findViewById(R.id.lv_record_info);

        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HelpActivity.class);
                startActivity(intent);

            }
        });

        // Only pull-down is offered at first. onEvent(ProductListResponse) turns on pull-up once a
        // reply holds five or more records.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                loadingMore = false;
                sendRequest(new ApplicationListRequest());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // The last shown record acts as the paging cursor. Pull-up is only offered after a
                // reply with at least five records has become records, so the list is not empty
                // here.
                lastId = records.get(records.size() - 1).getId();
                String time = records.get(records.size() - 1).getTime();
                ApplicationListRequest request = new ApplicationListRequest();
                request.setLastApplyTime(time);
                request.setLastId(lastId);
                sendRequest(request);
                loadingMore = true;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_record, null);
        return rootView;

    }

    @Override
    public void onEvent(ApiRequest response) {
        // The refresh spinner is stopped first, whatever the error turns out to be.
        listView.onRefreshComplete();
        // Codes 0401, 0402 and 0403 lead to login, and 0405 leads to identity verification. Any
        // other non-blank message is only shown, and a blank message shows nothing.
        if (response.getErrorCode().equals("0402") || response.getErrorCode().equals("0403") || response.getErrorCode().equals("0401")) {

            //跳转到登录
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("提示");
            builder.setMessage(response.getErrorMessage());
            builder.setCancelable(true);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                    SessionManager.getInstance(getContext()).setLogout(false);
                }
            });
            builder.create().show();
        } else if (response.getErrorCode().equals("0405")) {
            //跳转到认证
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("提示");
            builder.setMessage(response.getErrorMessage());
            // The dialog can't be cancelled, so the only way out is the button that opens
            // IdentityActivity.
            builder.setCancelable(false);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(getContext(), IdentityActivity.class);
                    startActivity(intent);
                }
            });
            builder.create().show();
        } else if (!StringUtils.isBlank(response.getErrorMessage())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("提示");
            builder.setMessage(response.getErrorMessage());
            builder.setCancelable(true);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    public void onEvent(ProductListResponse response) {
        String token;
        // A non-blank token is stored with a "Bearer " prefix, so "abc" is saved as "Bearer abc".
        if (StringUtils.isNotBlank(token = response.getToken())) {
            SessionManager.getInstance(getContext()).setAccessToken("Bearer " + token);
        }

        if (response.isSuccess() && StringUtils.isNotBlank(response.getSuccessMessage())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("提示");
            builder.setMessage(response.getSuccessMessage());
            builder.setCancelable(true);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

        // A reply of five or more records is treated as meaning more may follow, so BOTH turns on
        // pull-up. With fewer records only pull-down stays, which ends paging.
        if (response.getProducts().size() >= 5) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            listView.onRefreshComplete();
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        // Appending works because the adapter holds this same records list object, so the
        // notifyDataSetChanged call below shows the new rows.
        if (loadingMore) {
            List<Product> temp = response.getProducts();
            for (int i = 0; i < temp.size(); i++){
                records.add(temp.get(i));
            }

            loadingMore = false;
        } else {
            // A fresh load makes the reply's list the new records and wraps it in a new adapter.
            // An append needs an adapter to exist, and onResume always loads fresh first.
            records = response.getProducts();
            adapter = new RecordAdapter(getContext(), records);
            listView.setAdapter(adapter);

        }

        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
    }

    /**
     * The notice can't be cancelled. After confirming, type "1" opens the details of the
     * application named in the event, and any other type only closes the dialog.
     */
    public void onEvent(final PushMessageEvent event) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialog);
        builder.setTitle("通知");
        builder.setMessage(event.getMessage());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (event.getType().equals("1")) {
                    Intent intent = new Intent(getContext(), ApplicationInfoActivity.class);
                    intent.putExtra("INTENT_APPLICATIONINFO_ID", event.getApplicationId());
                    startActivity(intent);
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset so the reply replaces the list and is not appended to records from an earlier
        // visit.
        loadingMore = false;
        sendRequest(new ApplicationListRequest()); // 每次进入页面请求数据
    }
}
