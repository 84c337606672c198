/*
 * Resets the user's password by phone number. A typed captcha guards the SMS code request, and the
 * reset request sends the phone, the SMS code and the password twice. Replies arrive as onEvent
 * calls. A Captcha sets the image and its id. An IntervalExpiryStatus starts a resend countdown
 * that locks the phone field and the resend button. A ResultResponse saves the credentials and
 * closes with result code 4. An ApiRequest unlocks the inputs. An SmsRequest is sent at start, on
 * tapping the image, when the countdown ends and after errors. The countdown ticks on a Timer
 * thread, but only the Handler touches views.
 */
package com.zenroto.loan.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talrolor.common.lib.base.DialogHelper;
import cn.a.a.a.net.ApiRequest;
import cn.a.a.a.util.Logger;

import com.zenroto.loan.R;
import com.zenroto.loan.activity.BaseActivity;
import com.zenroto.loan.activity.home.HelpActivity;
import com.zenroto.loan.custmizeviews.CustomDialog;
import com.zenroto.loan.net.api.PasswordResetRequest;
import com.zenroto.loan.net.api.ResetVerificationRequest;
import com.zenroto.loan.net.api.SmsRequest;
import com.zenroto.loan.response.Captcha;
import com.zenroto.loan.response.IntervalExpiryStatus;
import com.zenroto.loan.response.ResultResponse;
import com.zenroto.loan.storage.InstallationInfo;
import com.zenroto.loan.storage.SessionManager;
import com.zenroto.loan.util.BitmapUtils;
import com.zenroto.loan.util.CredentialStore;
import com.zenroto.loan.util.NetworkUtils;
import com.zenroto.loan.util.PasswordFileChecker;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class IdentityActivity extends BaseActivity {
    private EditText phoneInput;
    private EditText captchaInput;
    private EditText smsInput;
    private EditText passInput;
    private EditText passAgainInput;
    private Button getSmsButton;
    private ImageView captchaView;
    private Button refreshCodeButton;
    private LinearLayout refreshLayout;
    private Button backButton;
    private TextView countdownText;
    private Button resetButton;

    /**
     * Each countdown gets a new Timer, because a cancelled Timer throws IllegalStateException if
     * asked to schedule again.
     */
    private Timer timer = new Timer();
    /**
     * Stays 0 until an IntervalExpiryStatus supplies the number of seconds. remainingSeconds
     * counts down from it.
     */
    private int initialSeconds = 0;
    private int remainingSeconds=initialSeconds;
    /**
     * Holds the id of the captcha image now shown. It is sent with the typed code in the SMS code
     * request and is replaced on each Captcha event.
     */
    private String captchaToken = "";

    private SessionManager sessionManager;

    public IdentityActivity() {
        super(true, R.id.ll_root_identity_bg);
    }

    private void bindViews() {
        Button promptButton = (Button) findViewById(R.id.btn_identity_back);
        TextView helpView = (TextView) findViewById(R.id.tv_identity_help);


        promptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IdentityActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });

        phoneInput = (EditText) findViewById(R.id.et_identity_phone);
        captchaInput = (EditText) findViewById(R.id.et_identity_code);
        captchaView = (ImageView) findViewById(R.id.iv_identity_code);
        smsInput = (EditText) findViewById(R.id.et_identity_sms);

        passInput = (EditText) findViewById(R.id.et_identity_pass);
        passAgainInput = (EditText) findViewById(R.id.et_identity_pass_again);
        getSmsButton = (Button) findViewById(R.id.btn_identity_getsms);
        refreshLayout = (LinearLayout) findViewById(R.id.ll_identity_refresh_bg);
        countdownText = (TextView) findViewById(R.id.tv_identity_validation_code_number);
        refreshCodeButton = (Button) findViewById(R.id.btn_identity_refresh_validation_code);

        backButton = (Button) findViewById(R.id.btn_identity_back);
        resetButton = (Button) findViewById(R.id.btn_identity_resetting_pass);

        // Tapping the image sends the same request onCreate sends at start.
        captchaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest(new SmsRequest());
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Focus moves to the SMS field after the attempt, even when validation failed and nothing
        // was sent.
        getSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                 validateAndRequestSms();

                smsInput.setFocusable(true);
                smsInput.setFocusableInTouchMode(true);
                smsInput.requestFocus();


            }
        });

        refreshCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndRequestSms();

                smsInput.setFocusable(true);
                smsInput.setFocusableInTouchMode(true);
                smsInput.requestFocus();

            }
        });

        // The fields are checked in order and a toast names the first blank one. The confirm
        // dialog opens only when all four are non-blank.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString();
                String sms = smsInput.getText().toString();
                String pass = passInput.getText().toString();
                String passAgain = passAgainInput.getText().toString();

                if (StringUtils.isBlank(phone)) {
                    DialogHelper.showToast(R.string.common_hint_phone);
                } else if (StringUtils.isBlank(sms)) {
                    DialogHelper.showToast(R.string.common_hint_sms);
                } else if (StringUtils.isBlank(pass)) {
                    DialogHelper.showToast(R.string.common_hint_pass);
                } else if (StringUtils.isBlank(passAgain)) {
                    DialogHelper.showToast(R.string.common_hint_pass_again);
                } else {
                    confirmResetPassword();
                }
            }
        });
    }

    private void validateAndRequestSms() {

         // Spaces are removed before checking and sending, so "123 4567" is handled as "1234567".
         String phone = phoneInput.getText().toString().replace(" ", "");

         // An empty or malformed phone number shows the phone hint. A blank captcha shows the
         // captcha hint. Only a valid phone with a typed captcha sends the request.
         if (phone.trim().length() > 0) {
                if (!BitmapUtils.isPhoneNumber(phone)) {
                  Toast.makeText(getApplicationContext(), R.string.common_hint_phone, Toast.LENGTH_SHORT).show();
                } else {
                  String captcha = captchaInput.getText().toString();
                  if (StringUtils.isBlank(captcha)) {
                         Toast.makeText(getApplicationContext(), R.string.register_img_code, Toast.LENGTH_SHORT).show();
                     } else {
                            ResetVerificationRequest request = new ResetVerificationRequest();
                            request.setMobile(phone);
                            request.setCaptchaId(captchaToken);
                            request.setCaptchaCode(captcha);
                             sendRequest(request);
                     }
                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.common_hint_phone, Toast.LENGTH_SHORT).show();
            }

    }

    private void confirmResetPassword() {
        CustomDialog.CustomDialogBuilder dialogBuilder = new CustomDialog.CustomDialogBuilder(this);
        dialogBuilder.setTitle("重置密码确认");
        dialogBuilder.setMessage("您确定要重新设定密码？");
        dialogBuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Spaces are dropped as for the SMS code request.
                String phone = phoneInput.getText().toString().replace(" ", "");
                String sms = smsInput.getText().toString();
                String pass = passInput.getText().toString();
                String passAgain = passAgainInput.getText().toString();

                // The phone field, SMS field and SMS button stay disabled while the reset is in
                // flight, and resetButton is disabled after sending. onEvent(ApiRequest) enables
                // them all again.
                phoneInput.setEnabled(false);
                smsInput.setEnabled(false);

                getSmsButton.setEnabled(false);

                Logger.log("Push LoginActivity installationid: " + InstallationInfo.getInstance(getApplicationContext()).getSessionId());
                PasswordResetRequest request = new PasswordResetRequest();
                request.setMobile(phone);
                request.setVerifyCode(sms);
                request.setPassword(pass);
                request.setPasswordConfirmation(passAgain);
                request.setInstallationId("");
                sendRequestWithProgress(request);
                resetButton.setEnabled(false);

                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity);
        sessionManager = SessionManager.getInstance(this);
        // This is sent before bindViews assigns the views. The reply handlers use those views, so
        // they rely on the reply arriving after onCreate returns.
        sendRequest(new SmsRequest());
        bindViews();
    }

    /**
     * Every input is unlocked. A new request is sent only when the network is available, so
     * offline the old captcha stays.
     */
    public void onEvent(ApiRequest request) {
        phoneInput.setEnabled(true);
        captchaInput.setEnabled(true);
        smsInput.setEnabled(true);
        getSmsButton.setEnabled(true);
        resetButton.setEnabled(true);
        if (NetworkUtils.isNetworkAvailable(this)) {
            sendRequest(new SmsRequest());
        }
    }

    /**
     * Both paths end with the success toast, result code 4 and finish. With a success message, a
     * dialog comes first and credentials are saved when it is confirmed. Without one, credentials
     * are saved only if external storage is mounted and a password file exists; otherwise a
     * storage permission warning is shown.
     */
    public void onEvent(ResultResponse response) {
        if (StringUtils.isNotBlank(response.getSuccessMessage())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage(response.getSuccessMessage());
            builder.setCancelable(true);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    CredentialStore.saveCredentials(IdentityActivity.this, phoneInput.getText().toString(), passInput.getText().toString());
                    DialogHelper.showToast("密码修改成功");
                    setResult(4);
                    finish();
                }
            });
            builder.create().show();
        } else {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if (PasswordFileChecker.hasPasswordFile(this)) {
                    CredentialStore.saveCredentials(this, phoneInput.getText().toString(), passInput.getText().toString());
                }
            } else {
                DialogHelper.showToast("请开通读写权限，否则无法保存密码！");
            }
            DialogHelper.showToast("密码修改成功");
            setResult(4);
            finish();
        }

        // This runs even after finish has been called, since finish does not end the method.
        if (!response.isSuccess()) {
            sendRequest(new SmsRequest());
        }
    }

    // Ticks the resend countdown once per second; when it runs out, input is re-enabled and a new captcha is requested
    private final Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the only one handled. With initialSeconds 60, the first tick runs at
            // once and shows "59 s". When the count reaches 0, the timer is cancelled and the
            // label goes back to "60 s".
            switch (msg.what) {
                case 1:
                    remainingSeconds--;
                    if (remainingSeconds > 0) {
                        countdownText.setText(remainingSeconds + " s");
                    } else {
                        timer.cancel();
                        countdownText.setText(initialSeconds + " s");
                        refreshCodeButton.setEnabled(true);
                        phoneInput.setEnabled(true);
                        sendRequest(new SmsRequest());
                    }
                    break;
            }
        }
    };

    /**
     * Only this initial task is created with the activity. onEvent(IntervalExpiryStatus) builds a
     * new one each time, because a TimerTask can be scheduled only once.
     */
    private TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            countdownHandler.sendMessage(message);
        }
    };

    public void onEvent(IntervalExpiryStatus intervalExpiry) {
        // parseInt throws NumberFormatException if the interval isn't a whole-number string.
        initialSeconds = Integer.parseInt(intervalExpiry.getIntervalExpires());
        remainingSeconds=initialSeconds;
        phoneInput.setEnabled(false);

        // The get-SMS button is swapped for the refresh layout. Nothing here swaps it back, so
        // resends go through refreshCodeButton.
        getSmsButton.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        refreshCodeButton.setEnabled(false);
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                countdownHandler.sendMessage(message);
            }
        };
        // Cancelling first stops an older countdown from also decrementing remainingSeconds. With
        // a delay of 0 the first tick fires at once, then one follows every 1000 ms.
        timer.cancel();
        timer = new Timer();
        timer.schedule(countdownTask, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // The countdown stops with the screen.
        timer.cancel();
        super.onDestroy();
    }

    public void onEvent(Captcha captcha) {
        // The stored id changes with the image. The typed code is cleared because it was meant for
        // the previous image.
        Bitmap codeBitmap = BitmapUtils.toBitmap(captcha.getCaptcha());
        captchaView.setImageBitmap(codeBitmap);
        captchaToken = captcha.getCaptchaId();
        captchaInput.setText("");
    }
}
