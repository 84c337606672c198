/*
 * Settings screen fragment: it wires a help link, an identity row and a logout button, shows the
 * app version, and reacts to results passed to its onEvent overloads. Logout goes through a
 * confirmation dialog that sends a LogoutRequest, and a CommitResponse then writes false to the
 * stored logout flag through SessionManager and opens LoginActivity. Failed results whose data
 * equals the home page id are shown as dialogs, and the error code decides which screen comes
 * next. Push messages appear as notices that can open an application's details. Views are looked
 * up in onActivityCreated, after onCreateView has inflated the layout.
 */
package com.zenroto.loan.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenroto.loan.R;
import com.zenroto.loan.activity.BaseFragment;
import com.zenroto.loan.activity.LoginActivity;
import com.zenroto.loan.activity.home.HelpActivity;
import com.zenroto.loan.activity.record.ApplicationInfoActivity;
import com.zenroto.loan.net.api.LogoutRequest;
import com.zenroto.loan.response.CommitResponse;
import com.zenroto.loan.push.PushMessageEvent;
import com.zenroto.loan.storage.SessionManager;
import cn.a.a.a.net.ApiRequest;

import org.apache.commons.lang.StringUtils;

public class SettingFragment extends BaseFragment {
    private View rootView;
    /**
     * Assigned in onActivityCreated and used by onEvent(CommitResponse), so that handler depends
     * on onActivityCreated having run first.
     */
    private SessionManager userStorage;

    /**
     * Builds a cancellable confirmation dialog. Only the positive button sends the logout request,
     * after dismissing the dialog; the cancel button or a back press only closes it.
     */
    private void showLogoutDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle("提示");
        builder.setMessage("是否确认要退出登录？");
        builder.setCancelable(true);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // ResponseFactory builds a successful result for the logout id as a
                // CommitResponse, which is the type onEvent(CommitResponse) below takes.
                sendRequest(new LogoutRequest());
            }
        });
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public SettingFragment() {
        super(true, R.id.ll_root_fragment_setting_bg);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the inflated layout exists. Views are found through the host
        // activity rather than rootView, which works only while this fragment's layout is attached
        // to that activity.
        super.onActivityCreated(savedInstanceState);
        userStorage = SessionManager.getInstance(this.getContext());
        TextView showhelp=(TextView) this.getActivity().findViewById(R.id.tv_setting_help);
        showhelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(), HelpActivity.class);
                startActivity(intent);
            }
        });
        TextView versionView=(TextView)this.getActivity().findViewById(R.id.tv_setting_ver);
        // The version label is a literal, and HttpDownloader sends the same value in its ver
        // header, so keep the two in step.
        versionView.setText("当前版本：1.0.1");
        RelativeLayout rlOne=(RelativeLayout)this.getActivity().findViewById(R.id.rl_setting_resetting);
        Button logoutButton=(Button)this.getActivity().findViewById(R.id.btn_setting_outlogin);
        rlOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(),IdentityActivity.class);
                startActivity(intent);
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();//弹出确认退出对话框
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting, null);
        return rootView;
    }

    //错误信息处理
    @Override
    public void onEvent(ApiRequest response)
    {
        // Only failures whose data equals the home page id are handled here; every other
        // ApiRequest passes through with no effect.
        if (response.getData().equals("API_ID_REQUEST_HOME_PAGE_INFO"))
        {
            // Codes 0401, 0402 and 0403 share one path: a cancellable dialog shows the server
            // message, and its OK button opens LoginActivity and then writes false to the logout
            // flag.
            if(response.getErrorCode().equals("0402")||response.getErrorCode().equals("0403")||response.getErrorCode().equals("0401")){
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
                builder.setTitle("提示");
                builder.setMessage(response.getErrorMessage());
                builder.setCancelable(true);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent intent=new Intent(getContext(), LoginActivity.class);
                        startActivity(intent);
                        SessionManager.getInstance(getContext()).setLogout(false);
                    }
                });

                builder.create().show();
            }else if(response.getErrorCode().equals("0405")){
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
                builder.setTitle("提示");
                builder.setMessage(response.getErrorMessage());
                builder.setCancelable(false);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent intent=new Intent(getContext(), com.zenroto.loan.activity.setting.IdentityActivity.class);
                        startActivity(intent);
                      }
                });
                builder.create().show();
            } else {
                // For any other code, a dismiss-only dialog appears only when the message is not
                // blank (null, empty or whitespace, per StringUtils.isBlank); otherwise nothing is
                // shown.
                if (!StringUtils.isBlank(response.getErrorMessage()))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
                    builder.setTitle("提示");
                    builder.setMessage(response.getErrorMessage());
                    builder.setCancelable(true);
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }
    }

    //系统退出响应事件
    public void onEvent(CommitResponse response)
    {
        // Handles the logout reply: it resets the stored flag and opens LoginActivity, and this
        // method does not finish the host activity.
        userStorage.setLogout(false);
        startActivity(new Intent(getContext(), LoginActivity.class));
    }

    //当收到消息执行以下内容
    public void onEvent(final PushMessageEvent event){
        // Each push shows a non-cancellable notice in the AlertDialog style. OK dismisses it, and
        // only for type "1" does it also open ApplicationInfoActivity with the application id as
        // an extra.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext(), R.style.AlertDialog);
        builder.setTitle("通知");
        builder.setMessage(event.getMessage());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                //type=1表示该消息属于贷款申请的通知
                if(event.getType().equals("1")){
                    Intent intent = new Intent(getContext(), ApplicationInfoActivity.class);
                    //传递贷款ID参数
                    intent.putExtra("INTENT_APPLICATIONINFO_ID", event.getApplicationId());
                    startActivity(intent);
                }

            }
        });
        builder.create().show();
    }
}
