/*
 * Collects a second factor before a loan confirmation is submitted: either the account password or
 * an SMS code, which can only be requested after an image captcha is typed. The loan figures and
 * check flags arrive as intent extras in onCreate, and whichever OK button is used copies them
 * into a LoanConfirmRequest. The SMS path is a chain: the Captcha handler shows the image and
 * keeps its id, requestSmsCode sends that id with the typed text, and an IntervalExpiry response
 * starts a one-second Timer. The Timer's ticks are posted to a main-thread Handler, which counts
 * down and then re-enables the refresh button. A CreditInvestigationFlag response decides whether
 * the user moves on to AuthorityLoanActivity or HomeActivity.
 */
package com.zenroto.loan.activity.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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

import com.zenroto.loan.R;
import com.zenroto.loan.util.BitmapUtils;
import com.zenroto.loan.util.NetworkUtils;
import com.zenroto.loan.activity.BaseActivity;
import com.zenroto.loan.activity.HomeActivity;
import com.zenroto.loan.activity.setting.IdentityActivity;
import com.zenroto.loan.net.api.ImageCodeRequest;
import com.zenroto.loan.net.api.LoanConfirmRequest;
import com.zenroto.loan.net.api.SmsRequest;
import com.zenroto.loan.response.Captcha;
import com.zenroto.loan.response.CreditInvestigationFlag;
import com.zenroto.loan.response.IntervalExpiry;
import cn.talrolor.common.lib.base.DialogHelper;
import cn.a.a.a.net.ApiRequest;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 *
 * 借款确认（密码或短信验证）
 *
 */
public class ConfirmPassActivity extends BaseActivity {

    /**
     * The password panel's input and buttons; the SMS panel below has its own input and OK button,
     * and only one panel is visible at a time.
     */
    private EditText passwordInput;
    private Button passwordOkButton;
    private Button passwordCancelButton;

    private EditText captchaInput;
    private EditText smsInput;

    private Button getSmsButton;
    private Button refreshButton;

    private Button phoneOkButton;
    private Button phoneCancelButton;


    private TextView countdownText;
    private LinearLayout refreshLayout;

    private ImageView captchaImage;
    /**
     * Replaced rather than reused each time a countdown starts, because a cancelled
     * java.util.Timer cannot schedule any more tasks.
     */
    private Timer countdownTimer = new Timer();
    /**
     * Loan figures copied from the intent in onCreate and put unchanged into every
     * LoanConfirmRequest; a missing extra leaves the field null.
     */
    private String addLoan;
    private String otherBorrow;
    private String cardAmt;
    private String cardRepayment;
    private String otherRepayment;
    /**
     * Check flags from the same intent; each one is false when its extra is absent.
     */
    private boolean homeAddressCheck;
    private boolean corporationCheck;
    private boolean corporationAddressCheck;
    private boolean registerCheck;
    private boolean agreementCheck;
    /**
     * Length of the current countdown in seconds, taken from the IntervalExpiry response and used
     * again to reset the label when the count ends.
     */
    private int countdownSeconds=0;
    /**
     * Seconds left in the running countdown, lowered by one on each handler tick; both this and
     * countdownSeconds are 0 until a countdown begins.
     */
    private int remainingSeconds = countdownSeconds;

    /**
     * Id of the captcha image now on screen, replaced by every Captcha response and sent by
     * requestSmsCode; it stays empty until the first one arrives.
     */
    private String captchaToken = "";

    public ConfirmPassActivity(){
        super(true, R.id.ll_root_confirm_pass_bg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_pass);
        // Sends the same request that a tap on the captcha image sends, as soon as the screen
        // opens.
        SmsRequest request=new SmsRequest();
        sendRequest(request);
        // 获取参数
        addLoan=this.getIntent().getStringExtra("INTENT_APPLICATION_ADD_LOAN");
        otherBorrow=this.getIntent().getStringExtra("INTENT_APPLICATION_OTHER_BORROW");
        cardAmt=this.getIntent().getStringExtra("INTENT_APPLICATION_CARD_AMT");
        cardRepayment=this.getIntent().getStringExtra("INTENT_APPLICATION_CARD_REPAYMENT");
        otherRepayment=this.getIntent().getStringExtra("INTENT_APPLICATION_OTHER_REPAYMENT");
        // Each flag is read with a default of false, so an intent without the extra sends false in
        // the confirmation request.
        homeAddressCheck=this.getIntent().getBooleanExtra("INTENT_APPLICATION_HOME_ADDRESS_CHECK",false);
        corporationCheck=this.getIntent().getBooleanExtra("INTENT_APPLICATION_CORPORATION",false);
        corporationAddressCheck=this.getIntent().getBooleanExtra("INTENT_APPLICATION_CORPORATION_ADDRESS_CHECK",false);
        registerCheck=this.getIntent().getBooleanExtra("INTENT_APPLICATION_REGISTER_CHECK",false);
        agreementCheck=this.getIntent().getBooleanExtra("INTENT_APPLICATION_AGREEMENT_CHECK",false);
        bindViews();

    }

    /**
     * 验证密码层
     */
    private void bindViews() {

        passwordInput = (EditText) findViewById(R.id.et_confirm_pass_pass);
        Button passwordBackButton = (Button) findViewById(R.id.btn_confirm_pass_back);
        TextView passHelpText = (TextView) findViewById(R.id.tv_confirm_pass_help);
        passwordOkButton = (Button) findViewById(R.id.btn_confirm_pass_ok);
        passwordCancelButton = (Button) findViewById(R.id.btn_confirm_pass_cancel);
        TextView forgetText = (TextView) findViewById(R.id.tv_confirm_forget_pass);

        /*返回*/
        passwordBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /*帮助*/
        passHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfirmPassActivity.this, HelpActivity.class);
                ConfirmPassActivity.this.startActivity(intent);
            }
        });
        /*取消*/
        passwordCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /*忘记密码*/
        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfirmPassActivity.this, IdentityActivity.class);
                ConfirmPassActivity.this.startActivity(intent);
            }
        });

        // The two panels are swapped by the links below; switching does not clear anything typed
        // in the hidden panel.
        final LinearLayout passView = (LinearLayout)findViewById(R.id.ll_confirm_pass_view);
        final LinearLayout phoneView = (LinearLayout)findViewById(R.id.ll_confirm_phone_view);

        TextView phonePassText = (TextView)findViewById(R.id.tv_confirm_phone_pass);
        TextView passPhoneText = (TextView)findViewById(R.id.tv_confirm_pass_phone);

        phonePassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passView.setVisibility(View.GONE);
                phoneView.setVisibility(View.VISIBLE);
            }
        });

        passPhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passView.setVisibility(View.VISIBLE);
                phoneView.setVisibility(View.GONE);
            }
        });

        /*密码确定*/
        passwordOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isNotBlank treats whitespace-only input as empty, so a password of only spaces
                // shows the hint instead of being sent.
                String pass=passwordInput.getText().toString();
                if (StringUtils.isNotBlank(pass)) {
                    // Builds the same payload as the SMS path apart from setPassword, so a change
                    // to the loan fields has to be made in both builders.
                    LoanConfirmRequest loanConfirmRequest=new LoanConfirmRequest();
                    loanConfirmRequest.setPassword(pass);
                    loanConfirmRequest.setApplyAmt(addLoan);
                    loanConfirmRequest.setOtherLoanAmt(otherBorrow);
                    loanConfirmRequest.setHomeAddressCheck(homeAddressCheck);
                    loanConfirmRequest.setCorporationCheck(corporationCheck);
                    loanConfirmRequest.setCorporationAddressCheck(corporationAddressCheck);
                    loanConfirmRequest.setRegisterCheck(registerCheck);
                    loanConfirmRequest.setAgreementCheck(agreementCheck);
                    loanConfirmRequest.setCreditCardCashingLoanAmt(cardAmt);
                    loanConfirmRequest.setCreditCardCashingPerRepaymentAmt(cardRepayment);
                    loanConfirmRequest.setOtherLoanPerRepaymentAmt(otherRepayment);
                    // Sent with a progress indicator; the reply is handled in
                    // onEvent(CreditInvestigationFlag).
                    sendRequestWithProgress(loanConfirmRequest);
                }else{
                    DialogHelper.showToast(R.string.common_hint_pass);
                }
            }
        });
        /*验证码框*/
        captchaImage = (ImageView) findViewById(R.id.iv_confirm_phone_pass_code);
        captchaInput = (EditText) findViewById(R.id.et_confirm_phone_pass_code);
        getSmsButton = (Button) findViewById(R.id.btn_confirm_phone_pass_getsms);

        /*短信验证框*/
        refreshLayout = (LinearLayout) findViewById(R.id.ll_confirm_phone_pass_refresh_bg);
        countdownText = (TextView) findViewById(R.id.tv_confirm_phone_pass_validation_code_number);
        refreshButton = (Button) findViewById(R.id.btn_confirm_phone_pass_refresh_validation_code);
        smsInput = (EditText) findViewById(R.id.et_confirm_phone_pass_sms);
        phoneOkButton = (Button) findViewById(R.id.btn_confirm_phone_pass_ok);

        phoneCancelButton = (Button) findViewById(R.id.btn_confirm_phone_pass_cancel);


        // Tapping the image sends the request from onCreate again.
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmsRequest request = new SmsRequest();
                sendRequest(request);
            }
        });

        getSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus moves to the SMS box even when requestSmsCode only shows the blank-captcha
                // toast and sends nothing.
                requestSmsCode();
                smsInput.setFocusable(true);
                smsInput.setFocusableInTouchMode(true);
                smsInput.requestFocus();
            }
        });

        // Does the same as the get-SMS button; this button is only enabled after a countdown has
        // reached zero.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSmsCode();
                smsInput.setFocusable(true);
                smsInput.setFocusableInTouchMode(true);
                smsInput.requestFocus();
            }
        });

        phoneCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /*短信验证确定*/
        phoneOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sms=smsInput.getText().toString();
                // isBlank also rejects whitespace-only input, which shows the SMS hint and sends
                // nothing.
                if (StringUtils.isBlank(sms)) {
                    DialogHelper.showToast(R.string.common_hint_sms);
                } else {
                    LoanConfirmRequest loanConfirmRequest=new LoanConfirmRequest();
                    // Uses setVerifyCode instead of setPassword; the other fields match the
                    // password path's request.
                    loanConfirmRequest.setVerifyCode(sms);
                    loanConfirmRequest.setApplyAmt(addLoan);
                    loanConfirmRequest.setOtherLoanAmt(otherBorrow);
                    loanConfirmRequest.setHomeAddressCheck(homeAddressCheck);
                    loanConfirmRequest.setCorporationCheck(corporationCheck);
                    loanConfirmRequest.setCorporationAddressCheck(corporationAddressCheck);
                    loanConfirmRequest.setRegisterCheck(registerCheck);
                    loanConfirmRequest.setAgreementCheck(agreementCheck);
                    loanConfirmRequest.setCreditCardCashingLoanAmt(cardAmt);
                    loanConfirmRequest.setCreditCardCashingPerRepaymentAmt(cardRepayment);
                    loanConfirmRequest.setOtherLoanPerRepaymentAmt(otherRepayment);
                    sendRequestWithProgress(loanConfirmRequest);
                }
            }
        });

    }
    /*验证码获取短信*/
    private void requestSmsCode() {
        // Pairs the typed captcha text with captchaToken, the id from the last Captcha response;
        // blank or whitespace-only input only shows a toast and sends no request.
        String code = captchaInput.getText().toString();
        if (StringUtils.isBlank(code)) {
            Toast.makeText(getApplicationContext(), R.string.register_img_code, Toast.LENGTH_SHORT).show();
        } else {
            ImageCodeRequest imageCodeRequest = new ImageCodeRequest();
            imageCodeRequest.setCaptchaId(captchaToken);
            imageCodeRequest.setCaptchaCode(code);
            sendRequestWithProgress(imageCodeRequest);
        }
    }

    /**
     * Ignores the contents of the ApiRequest it receives: it re-enables both inputs and, only when
     * NetworkUtils reports a connection, sends the request from onCreate again.
     */
    public void onEvent(ApiRequest request) {
        captchaInput.setEnabled(true);
        smsInput.setEnabled(true);
        if (NetworkUtils.isNetworkAvailable(this)) {
            SmsRequest smsRequest = new SmsRequest();
            sendRequest(smsRequest);
        }
    }


    public void onEvent(IntervalExpiry response) {
        // getIntervalExpires must be a decimal integer string, since parseInt throws
        // NumberFormatException on anything else, null included.
        countdownSeconds = Integer.parseInt(response.getIntervalExpires());
        remainingSeconds = countdownSeconds;
        // The get-SMS button gives way to the countdown row, and refresh stays disabled until the
        // count reaches zero in the handler.
        getSmsButton.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        refreshButton.setEnabled(false);
        // The task only posts message 1, because it runs on the Timer's own thread while the views
        // may only be changed on the main thread.
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // Stops any countdown still running before a new Timer takes over; the delay of 0 makes
        // the first tick immediate, then one tick per 1000 ms.
        countdownTimer.cancel();
        countdownTimer = new Timer();
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // The countdown stops with the screen.
        countdownTimer.cancel();
        super.onDestroy();
    }

    public void onEvent(Captcha response) {
        // Shows the decoded captcha, keeps its id for requestSmsCode and clears the typed text,
        // which belonged to the previous image.
        Bitmap bitmap = BitmapUtils.toBitmap(response.getCaptcha());
        captchaImage.setImageBitmap(bitmap);
        captchaToken = response.getCaptchaId();
        captchaInput.setText("");
    }

    /**
     *
     * 确认贷款响应
     *
     * @param creditInvestigationFlag
     * 响应
     *
     */
    public void onEvent(CreditInvestigationFlag creditInvestigationFlag) {
        // Routes on flag: 1 opens AuthorityLoanActivity, 0 opens HomeActivity, and any other value
        // leaves this screen open; flag must not be null because equals is called on it.
        String alert=creditInvestigationFlag.getSuccessMessage();
        final String flag=creditInvestigationFlag.getCreditInvestigationFlg();
        if (StringUtils.isNotBlank(alert)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage(alert);
            // Not cancelable, so routing waits until the user presses confirm; the screen is only
            // finished on the 1 or 0 branches.
            builder.setCancelable(false);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if(flag.equals("1")){
                        Intent intent = new Intent(ConfirmPassActivity.this, AuthorityLoanActivity.class);
                        ConfirmPassActivity.this.startActivity(intent);
                        ConfirmPassActivity.this.finish();
                    }else if(flag.equals("0")){
                        Intent intent = new Intent(ConfirmPassActivity.this, HomeActivity.class);
                        ConfirmPassActivity.this.startActivity(intent);
                        ConfirmPassActivity.this.finish();
                    }

                }
            });
            builder.create().show();
        } else {
            // Without a message the same routing happens at once.
            if(flag.equals("1")){
                Intent intent=new Intent(ConfirmPassActivity.this,AuthorityLoanActivity.class);
                this.startActivity(intent);
                this.finish();
            }else if(flag.equals("0")){
                Intent intent = new Intent(ConfirmPassActivity.this, HomeActivity.class);
                this.startActivity(intent);
                ConfirmPassActivity.this.finish();
            }
        }
    }

    /**
     * Created with the activity, so it is bound to the main thread's looper. Trace with an
     * interval of 3: the first two ticks show 2 s and 1 s, the third reaches 0, cancels the timer,
     * resets the label to 3 s, enables refresh and sends the onCreate request again. With an
     * interval of 0 the first tick gives -1 and ends the countdown at once.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    remainingSeconds--;
                    if (remainingSeconds > 0) {
                        countdownText.setText(remainingSeconds + " s");
                    } else {
                        countdownTimer.cancel();
                        countdownText.setText(countdownSeconds+" s");
                        refreshButton.setEnabled(true);
                        SmsRequest request = new SmsRequest();
                        sendRequest(request);
                    }
                    break;
            }
        }
    };

    /**
     * Posts the same tick message as the task built in onEvent(IntervalExpiry), which replaces
     * this field before anything is scheduled.
     */
    private TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };
}
