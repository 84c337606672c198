/*
 * Shows the credit-authorisation message and, depending on its flag, a button that opens
 * AuthorityLoanActivity. The layout is inflated in onCreateView and its views are looked up in
 * onActivityCreated. Each onResume sends an AuthorityStatusRequest. The result arrives in
 * onEvent(CreditInvestigation), which fills the text and sets the button. onEvent(ApiRequest)
 * handles session errors on that request with a dialog that leads to LoginActivity. Both handlers
 * use the views found in onActivityCreated, so they depend on it having run.
 */
package com.zenroto.loan.activity.authority;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.a.a.a.net.ApiRequest;

import com.zenroto.loan.R;
import com.zenroto.loan.activity.LoginActivity;
import com.zenroto.loan.activity.BaseFragment;
import com.zenroto.loan.activity.home.AuthorityLoanActivity;
import com.zenroto.loan.net.api.AuthorityStatusRequest;
import com.zenroto.loan.response.CreditInvestigation;
import com.zenroto.loan.storage.SessionManager;

/**
 * 权限: the credit-authorisation text; flag "1" shows the button that opens the authorisation.
 */
public class AuthorityFragment extends BaseFragment {
    private View rootView;
    private TextView messageText;
    private Button authorityButton;

    public AuthorityFragment() {
        super(true, R.id.ll_root_fragment_authority_bg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_* attributes on the layout's root are not
        // applied from the container.
        rootView = inflater.inflate(R.layout.fragment_authority, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        messageText = (TextView) rootView.findViewById(R.id.tv_fragment_authority_message);
        authorityButton = (Button) rootView.findViewById(R.id.btn_fragment_authority_ok);
        authorityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), AuthorityLoanActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        sendRequest(new AuthorityStatusRequest()); // 每次进入页面请求数据
    }

    public void onEvent(CreditInvestigation creditInvestigation) {
        String creditInvestigationFlag = creditInvestigation.getCreditInvestigationFlg();
        messageText.setText(creditInvestigation.getMessage());
        // Flag "1" shows the button and "0" hides it; any other value leaves the visibility as the
        // previous response set it.
        if (creditInvestigationFlag.equals("1")) {
            authorityButton.setVisibility(View.VISIBLE);
        } else if (creditInvestigationFlag.equals("0")) {
            authorityButton.setVisibility(View.GONE);
        }
    }

    /**
     * A lost session on this tab's request (0401, 0402, 0403) leads to login after the dialog, as on
     * the other tabs.
     */
    @Override
    public void onEvent(ApiRequest response) {
        // The data field carries the request's API id; any other id, or any other error code,
        // falls through with no action.
        if (response.getData().equals("API_ID_REQUEST_AUTHORITY_CREDIT_INFO")
                && (response.getErrorCode().equals("0401") || response.getErrorCode().equals("0402") || response.getErrorCode().equals("0403"))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("提示");
            builder.setMessage(response.getErrorMessage());
            builder.setCancelable(true);
            // Back or an outside touch, allowed by setCancelable(true), closes the dialog without
            // this action, so login opens only on confirm.
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming dismisses the dialog, opens the login screen and stores false as
                    // the session's logout flag.
                    dialog.dismiss();
                    startActivity(new Intent(getContext(), LoginActivity.class));
                    SessionManager.getInstance(getContext()).setLogout(false);
                }
            });
            builder.create().show();
        }
    }
}
