/*
 * Base screen for the app's activities: it tints the status bar, passes lifecycle calls to the
 * push plugin, and starts API requests with or without a progress dialog. Responses come back
 * through EventBus to onEvent(ApiResponse). That handler stores any refreshed token and shows a
 * forced or optional update dialog, or else passes an ApiRequest to handleErrorInfo, which picks a
 * dialog and a target screen from the error code. The progress dialog opened by
 * sendRequestWithProgress is closed on that response path, when starting the request fails, or in
 * onDestroy. Push messages arrive as PushMessageEvent and are shown in a notice dialog.
 */
package com.zenroto.loan.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import de.greenrobot.event.EventBus;

import cn.talrolor.common.lib.base.DialogHelper;
import cn.a.a.a.net.ApiRequest;
import cn.a.a.a.net.ApiResponse;
import cn.a.a.a.net.RequestParams;
import cn.a.a.a.util.Logger;
import cn.jpush.android.api.JPluginPlatformInterface;

import com.zenroto.loan.R;
import com.zenroto.loan.activity.record.ApplicationInfoActivity;
import com.zenroto.loan.activity.setting.IdentityActivity;
import com.zenroto.loan.storage.SessionManager;
import com.zenroto.loan.network.ApiClient;
import com.zenroto.loan.push.PushMessageEvent;

import org.apache.commons.lang.StringUtils;

public class BaseActivity extends cn.talrolor.common.lib.base.BaseActivity
{
    /**
     * Whether an update dialog is already up; checkUpdate gets its negation, and
     * showOptionalUpdateDialog shows nothing while it is true.
     */
    private boolean updateDialogShown = false;

    /**
     * Created in onCreate, which the lifecycle runs before onStart, onStop and onActivityResult,
     * so those callbacks always find it set.
     */
    private JPluginPlatformInterface pushPlugin;

    public BaseActivity(boolean autoAdjustLayout, int idOfPaddingView)
    {
        super(autoAdjustLayout, idOfPaddingView);
    }

    /**
     * 設置狀態欄顏色
     * @param activity 要設置的頁面
     * @param colorId 顏色資源id
     */
    public static void setStatusBarColor(Activity activity, int colorId)
    {
        try {
            // Window.setStatusBarColor exists only from API 21, and the window paints the status
            // bar itself only when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so the flag is added
            // first; older devices keep their default bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(activity.getResources().getColor(colorId));
            }
        }
        catch (Exception ex){
            // Any failure, such as an unknown color id, is only printed, so the screen still opens
            // with the default bar.
            ex.printStackTrace();
        }
    }

    // 根据错误码显示对应的提示并跳转
    private void handleErrorInfo(ApiRequest errorInfo) {
        // Error dialogs appear only on screens whose inherited needEventBus flag is set.
        if (!this.needEventBus)
            return;

        Logger.log("onEvent ZenrotoBaseActivity ErrorInfo");
        Logger.log("ErrorCode:" + errorInfo.getErrorCode());
        String errorTip = errorInfo.getErrorMessage();

        // 需要重新登录
        if (errorInfo.getErrorCode().equals("0402")
                || errorInfo.getErrorCode().equals("0403")
                || errorInfo.getErrorCode().equals("0401")
                || errorInfo.getErrorCode().equals("0700")) {

            // Codes 0401, 0402, 0403 and 0700 lead to the login screen. The dialog can't be
            // cancelled, so its button is the only way out; it opens LoginActivity and then marks
            // the session as logged out.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(
                    this, R.style.AlertDialog);
            builder1.setTitle(("提示"));
            builder1.setMessage((errorTip));
            builder1.setCancelable(false);
            builder1.setPositiveButton(("确认"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss(); // 隐藏对话框
                            Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                            startActivity(intent);
                            SessionManager.getInstance(BaseActivity.this).setLoggedIn(false);
                        }
                    });
            builder1.create().show();
        }else if(errorInfo.getErrorCode().equals("0405")) {
            // 跳转到身份认证页面
            AlertDialog.Builder builder1 = new AlertDialog.Builder(
                    this,R.style.AlertDialog);
            // Code 0405 opens IdentityActivity through the same kind of non-cancelable dialog,
            // leaving the login state as it is.
            builder1.setTitle(("提示"));
            builder1.setMessage((errorTip));
            builder1.setCancelable(false);
            builder1.setPositiveButton(("确认"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(BaseActivity.this, IdentityActivity.class);
                            startActivity(intent);
                        }
                    });
            builder1.create().show();
        }
        else if(errorInfo.getErrorCode().equals("0037")
                || errorInfo.getErrorCode().equals("0041")){
            // Codes 0037 and 0041 send the user back to HomeActivity.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(
                    this, R.style.AlertDialog);
            builder1.setTitle(("提示"));
            builder1.setMessage((errorTip));
            builder1.setCancelable(false);
            builder1.setPositiveButton(("确认"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss(); // 隐藏对话框
                            Intent intent = new Intent(BaseActivity.this, HomeActivity.class);
                            startActivity(intent);
                        }
                    });
            builder1.create().show();
        }else{
            // Any other code only shows the server's message, with no navigation.
            showMessageDialog(errorTip);
        }

        // Closes the progress dialog whichever branch ran, which is why onEvent(ApiResponse)
        // returns right after calling this method.
        DialogHelper.dismissProgressDialog();
    }

    private void showForceUpdateDialog(final String link)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.common_force_update_msg);
        builder.setCancelable(false);
        // The button gets a null listener here and its real one only after show(), since getButton
        // returns a button only once the dialog is shown. A listener set straight on the button
        // replaces the default handling, so tapping it never closes the dialog.
        builder.setPositiveButton(R.string.common_ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(link);
                // The link is handed to another app first, then the process ends, so the app can't
                // be used past this dialog.
                System.exit(0);
            }
        });
    }

    private void showOptionalUpdateDialog(final String link)
    {
        // The session's show-update flag is cleared on every call, even when the dialog itself is
        // skipped.
        SessionManager.getInstance(getApplicationContext()).setShowUpdate(false);

        if(!updateDialogShown) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.common_option_update_title);
            builder.setCancelable(false);
            builder.setMessage(R.string.common_option_update_msg);
            builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openUrl(link);
                }
            });
            builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    private void openUrl(String link)
    {
        Intent intent = new Intent();
        // Opens the link in whatever app handles ACTION_VIEW for that URI; if no such app exists,
        // startActivity throws ActivityNotFoundException.
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(link);
        intent.setData(content_url);
        startActivity(intent);
    }

    protected void sendRequestWithProgress(RequestParams actionRequest)
    {
        // Once a response arrives, onEvent(ApiResponse) or handleErrorInfo closes this dialog; if
        // starting the request throws, it is closed in the catch block instead.
        DialogHelper.showProgressDialog(this);
        try
        {
            ApiClient.getInstance().getClient().start(actionRequest);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            DialogHelper.dismissProgressDialog();
        }
    }
    protected void sendRequest(RequestParams actionRequest)
    {
        try
        {
            // Same request path with no dialog; a failure to start is only printed.
            ApiClient.getInstance().getClient().start(actionRequest);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    //activity 用到 极光推送
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 把结果交给极光推送插件处理
        if(requestCode == 10001)
        {
            // Only results for request code 10001 go to the push plugin; other codes are not
            // handled here.
            pushPlugin.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Subclasses call this first (RegisterActivity does), so the status bar color and the push
     * plugin are set before their own setup runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置状态栏颜色
        setStatusBarColor(this, R.color.title_bg);

        //创建极光推送插件
        pushPlugin = new JPluginPlatformInterface(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // Closes any progress dialog still open before the activity is torn down, so it doesn't
        // outlive the screen.
        DialogHelper.dismissProgressDialog();
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    public void onEvent(ApiResponse responseInfo)
    {
        Logger.log("onEvent ZenrotoBaseActivity BaseResponseInfo Class: "+ this.getClass().getName() + " instance: " + this);
        Logger.log("BaseResponseInfo getSuccessMessage:"+responseInfo.getSuccessMessage());
        Logger.log("new Token" + responseInfo.getToken());
        // A non-blank token in any response replaces the stored one, with a Bearer prefix: token
        // abc is stored as Bearer abc.
        String newToken = responseInfo.getToken();
        if(StringUtils.isNotBlank(newToken))
        {
            SessionManager.getInstance(getApplicationContext()).setAccessToken("Bearer "+newToken);
        }
        // The update check comes before error routing, so a response that calls for an update
        // never reaches handleErrorInfo, even if it is an ApiRequest.
        ApiResponse.UpdateType updateType = ApiResponse.checkUpdate(responseInfo, getApplicationContext(), !updateDialogShown);

        if(updateType == ApiResponse.UpdateType.ForceUpdate){
            this.showForceUpdateDialog(responseInfo.getLinkAndroid());
            // After a forced update this screen stops receiving EventBus events, so later
            // responses can't open dialogs over the update dialog.
            EventBus.getDefault().unregister(this);
        }
        else if(updateType == ApiResponse.UpdateType.OptionUpdate)
        {
            if(!SessionManager.getInstance(getApplicationContext()).isUpdateIgnored())
            {
                this.showOptionalUpdateDialog(responseInfo.getLinkAndroid());
            }
        }
        else if(responseInfo instanceof ApiRequest){
            // handleErrorInfo closes the progress dialog itself.
            handleErrorInfo((ApiRequest)responseInfo);
            return;
        }


        // Reached for ordinary responses and both update cases, and closes the dialog that
        // sendRequestWithProgress opened.
        DialogHelper.dismissProgressDialog();

    }
    @SuppressWarnings("unused")
    public void onEvent(final PushMessageEvent pushMessageEvent)
    {
        // Every push message is shown in a non-cancelable notice. Only type 1 also opens
        // ApplicationInfoActivity, passing the message's application id under
        // INTENT_APPLICATIONINFO_ID; other types just close the dialog.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(
                this, R.style.AlertDialog);
        builder1.setTitle(("通知"));
        builder1.setMessage((pushMessageEvent.getMessage()));
        builder1.setCancelable(false);
        builder1.setPositiveButton(R.string.common_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss(); // 隐藏对话框
                        if(pushMessageEvent.getType().equals("1"))
                        {
                            Intent intent = new Intent(BaseActivity.this, ApplicationInfoActivity.class);
                            intent.putExtra("INTENT_APPLICATIONINFO_ID", pushMessageEvent.getApplicationId());
                            startActivity(intent);
                        }
                    }
                });
        builder1.create().show();

    }

    @Override
    protected void onStart() {
        super.onStart();
        pushPlugin.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        pushPlugin.onStop(this);
    }
}
