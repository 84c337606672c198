/*
 * Registration screen where the user proves the phone number with an image captcha and an SMS
 * code, then picks a birthday and a mailing area, sets a password twice, and submits. onCreate
 * requests a captcha image and config; the Captcha handler shows the image and keeps its id, which
 * requestSmsCode sends along with the typed code. An IntervalExpiryNotice starts a one-second
 * countdown: a Timer fires the ticks, a main-thread Handler applies them, and phone and captcha
 * stay locked until it ends and a new captcha is fetched. Submission goes out as a
 * RegisterRequest. A DeleteResponse then either saves credentials and finishes with result 2, or
 * refreshes the captcha; an ApiRequest error unlocks the form.
 */
package com.zenroto.loan.activity;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talrolor.common.lib.base.DialogHelper;
import cn.a.a.a.net.ApiRequest;
import cn.a.a.a.util.Logger;
import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.zenroto.loan.R;
import com.zenroto.loan.util.BitmapUtils;
import com.zenroto.loan.util.CredentialStore;
import com.zenroto.loan.util.NetworkUtils;
import com.zenroto.loan.util.PasswordFileChecker;
import com.zenroto.loan.activity.home.HelpActivity;
import com.zenroto.loan.storage.InstallationInfo;
import com.zenroto.loan.storage.SessionManager;
import com.zenroto.loan.model.AddressItem;
import com.zenroto.loan.net.api.ConfigRequest;
import com.zenroto.loan.net.api.RegisterRequest;
import com.zenroto.loan.net.api.SmsCodeRequest;
import com.zenroto.loan.net.api.SmsRequest;
import com.zenroto.loan.custmizeviews.CustomDialog;
import com.zenroto.loan.response.Captcha;
import com.zenroto.loan.response.DeleteResponse;
import com.zenroto.loan.response.HotlinesResponse;
import com.zenroto.loan.response.IntervalExpiryNotice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class RegisterActivity extends BaseActivity
{
    // 手机号输入框.
    private EditText phoneInput;

    // 图片验证码输入框.
    private EditText codeInput;

    // 图片验证码, 点击刷新.
    private ImageView captchaImage;


    // 短信验证码输入框.
    private EditText smsInput;

    // 获取短信验证码的按钮.
    private Button smsButton;

    // 显示出生日期的控件
    private TextView birthdayView;

    // 显示邮寄地址的控件
    private TextView addressView;

    // 第一次输入密码的输入框.
    private EditText passwordInput;

    // 第二次输入密码的输入框.
    private EditText passwordAgainInput;

    // 注册按钮.
    private Button registerButton;

    //再次获取验证码图标布局
    private LinearLayout refreshLayout;

    //显示倒计时的控件
    private TextView countdownView;

    //重新获取验证码的按钮
    private Button refreshButton;

    /**
     * Fetched once in onCreate; used on success to store the address, the birthday and the
     * logged-in state.
     */
    private SessionManager sessionManager;

    /**
     * Replaced at each countdown start, because a cancelled Timer rejects new tasks.
     * countdownTotal and countdownRemaining start at 0 and get real values only from
     * IntervalExpiryNotice.
     */
    private Timer timer = new Timer();

    //倒计时总时间
    private int countdownTotal = 0;

    //剩余倒计时时间
    private int countdownRemaining = countdownTotal;

    //用于接受地址信息的列表
    private List<AddressItem> addresses = new ArrayList<>();

    //用于记录地址编码
    private String addressCode = "";

    //用于记录出生日期
    private String birthday = "";

    //驗證碼id
    private String captchaId = "";

    public RegisterActivity() {
        super(true, R.id.ll_root_register_bg);
    }

    /**
     * Looks up every view in activity_register and wires the listeners; it must run after
     * setContentView, as onCreate does, or findViewById returns null.
     */
    private void bindViews()
    {
        // 帮助按钮.
        TextView helpView = (TextView) findViewById(R.id.tv_register_help);
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取帮助操作.
                Intent intent = new Intent(RegisterActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });

        phoneInput = (EditText) findViewById(R.id.et_register_phone);
        codeInput = (EditText) findViewById(R.id.et_register_code);
        captchaImage = (ImageView) findViewById(R.id.iv_register_code);
        smsInput = (EditText) findViewById(R.id.et_register_sms);
        smsButton = (Button) findViewById(R.id.btn_register_getsms);
        birthdayView = (TextView) findViewById(R.id.tv_register_birthday);
        //点击显示出生日期
        RelativeLayout birthdayLayout = (RelativeLayout) findViewById(R.id.rl_register_birthday_bg);
        addressView = (TextView) findViewById(R.id.tv_register_address);
        passwordInput = (EditText) findViewById(R.id.et_register_pass);
        passwordAgainInput = (EditText) findViewById(R.id.et_register_pass_again);
        registerButton = (Button) findViewById(R.id.btn_register);
        refreshLayout = (LinearLayout) findViewById(R.id.ll_register_refresh_bg);
        countdownView = (TextView) findViewById(R.id.tv_register_validation_code_number);
        refreshButton = (Button) findViewById(R.id.btn_register_refresh_validation_code);
        //点击邮寄地址
        RelativeLayout addressLayout = (RelativeLayout) findViewById(R.id.rl_register_address_bg);
        // 跳转到登录页面的按钮.
        TextView loginView = (TextView) findViewById(R.id.tv_register_login);

        // 初始化监听器.
        captchaImage.setOnClickListener(new View.OnClickListener() {
            // A tap asks for a new captcha through SmsRequest; the Captcha handler then swaps in
            // the new image and id.
            @Override
            public void onClick(View v) {
                // 单击验证码图标的操作
                sendRequest(new SmsRequest());
            }
        });

        // 获取短信验证码按钮监听器
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 单击时发送获取短信验证码请求.
                requestSmsCode();
                // setFocusable and setFocusableInTouchMode come before requestFocus, which does
                // nothing on a view that can't take focus. The SMS field gets focus even when
                // requestSmsCode rejected the input.
                smsInput.setFocusable(true);
                smsInput.setFocusableInTouchMode(true);
                smsInput.requestFocus();
            }
        });
        //重新获取短信验证码
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 单击时发送获取短信验证码请求.
                requestSmsCode();
                // Same flow as smsButton; this button shows during a countdown and is enabled only
                // when it ends.
                smsInput.setFocusable(true);
                smsInput.setFocusableInTouchMode(true);
                smsInput.requestFocus();
            }
        });
        //选择邮寄地址
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddressPicker();
            }
        });
        // 选择生日.
        birthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthdayPicker();
            }
        });
        // 设置已有账号跳转到登录页面的监听器.
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 单击返回到登录页面.
                final Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                startActivity(intent);
                // finish() removes this screen, so going back from login doesn't return to the
                // half-filled form.
                finish();
            }
        });

        // 注册按钮监听器.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 单击时发送注册请求.
                String phone = phoneInput.getText().toString();
                // Fields are checked in order and only the first blank one is reported: with phone
                // and SMS code both empty, only the phone hint shows. The birthday and address
                // checks read the visible text, while the request sends the separate birthday and
                // addressCode values the pickers set.
                String smsCode = smsInput.getText().toString();
                String birthdayText = birthdayView.getText().toString();
                String addressText = addressView.getText().toString();
                String password = passwordInput.getText().toString();
                String passwordAgain = passwordAgainInput.getText().toString();


                // 验证参数.
                if (StringUtils.isBlank(phone)) {
                    DialogHelper.showToast(R.string.common_hint_phone);
                }else if(StringUtils.isBlank(smsCode)){
                    DialogHelper.showToast(R.string.common_hint_sms);
                }else if(StringUtils.isBlank(birthdayText)){
                    DialogHelper.showToast(R.string.common_hint_birthday);
                }else if(StringUtils.isBlank(addressText)){
                    DialogHelper.showToast(R.string.common_hint_address);
                }else if (StringUtils.isBlank(password)) {
                    DialogHelper.showToast(R.string.common_hint_pass);
                } else if (StringUtils.isBlank(passwordAgain)) {
                    DialogHelper.showToast(R.string.common_hint_pass_again);
                } else {
                    // Phone, SMS field and SMS button lock while the request runs, and the
                    // register button is disabled right after sending; onEvent(ApiRequest) unlocks
                    // them all on an error.
                    phoneInput.setEnabled(false);
                    smsInput.setEnabled(false);
                    smsButton.setEnabled(false);
                    Logger.log("Push LoginActivity installationid: " + InstallationInfo.getInstance(getApplicationContext()).getSessionId());
                    // 构造注册请求参数.
                    RegisterRequest req = new RegisterRequest();
                    req.setMobile(phone);//设置手机号
                    req.setVerifyCode(smsCode);//短信验证码
                    // The compact value joined by the date picker, not the displayed text with 年,
                    // 月 and 日.
                    req.setBirthday(birthday);//生日
                    // The code of the picked list entry, not its name.
                    req.setAreaShortCode(addressCode);//地址编码
                    req.setPassword(password);//设置密码.
                    req.setPasswordConfirmation(passwordAgain);//确认密码.
                    req.setReferrerCode("");
                    // 发送请求.
                    sendRequestWithProgress(req);
                    registerButton.setEnabled(false);
                }
            }
        });
    }
    /**
     * 请求短信验证码
     */
    private void requestSmsCode() {
        // Spaces are stripped first, so "12 34" is checked as "1234". Empty input and input that
        // BitmapUtils.isPhoneNumber rejects get the same phone hint, and a blank captcha gets
        // register_img_code. Only then is a SmsCodeRequest sent, carrying the captcha id from the
        // latest Captcha event.
        String phoneNumber = phoneInput.getText().toString().replace(" ", "");
        if (phoneNumber.trim().length() > 0) {
            if (BitmapUtils.isPhoneNumber(phoneNumber)) {
                String captchaCode = codeInput.getText().toString();
                if (StringUtils.isBlank(captchaCode)) {
                    Toast.makeText(getApplicationContext(), R.string.register_img_code, Toast.LENGTH_SHORT).show();
                } else {
                    SmsCodeRequest req = new SmsCodeRequest();
                    req.setMobile(phoneNumber);
                    req.setCaptchaCode(captchaCode);
                    req.setCaptchaId(this.captchaId);
                    sendRequest(req);
                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.common_hint_phone, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.common_hint_phone, Toast.LENGTH_SHORT).show();
        }
    }
    // 显示地址选择列表
    private void showAddressPicker() {

        List<String> address = new ArrayList<>();
        address.clear();

        // addresses stays empty until a HotlinesResponse fills it; until then a network error
        // notice shows instead of the picker.
        if(addresses.size()>0)
        {
            // Names are added in the same order as addresses, so the picked position indexes
            // straight back into addresses to find the code.
            for(int i = 0;i<addresses.size();i++){
                address.add(addresses.get(i).getName());
            }
            OptionPicker picker = new OptionPicker(this, address);
            picker.setOffset(2);
            picker.setTextSize(18);
            picker.setCycleDisable(true);
            picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                @Override
                public void onOptionPicked(int position, String item) {
                    addressView.setText(item);
                    addressCode = addresses.get(position).getCode();
                }
            });

            // A failure to show the picker is only logged, and the address stays unset.
            try {
                picker.show();
            }catch (Exception ex)
            {
                ex.printStackTrace();
                Logger.log(ex.getMessage());
                Logger.log(ex.getStackTrace().toString());
            }
        }
        else {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(
                    this,R.style.AlertDialog);
            builder1.setTitle(("提示"));
            builder1.setMessage(("网络连接错误"));
            builder1.setCancelable(true);
            builder1.setPositiveButton(("确认"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            builder1.create().show();
        }
    }

    /**
     * 显示出生日期的对话框
     */
    private void showBirthdayPicker() {
        int nowYear = Calendar.getInstance().get(Calendar.YEAR);
        final DatePicker dialog = new DatePicker(this);
        dialog.setOffset(2);
        // Years run from 60 before the current year up to the current year; a current year Y gives
        // the range Y-60 to Y.
        dialog.setRange(nowYear-60,nowYear);
        dialog.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            public void onDatePicked(String Year, String month, String day) {

               // The three picked strings are joined with no separator into one value; the view
               // shows the same parts with 年, 月 and 日.
               birthday = Year+month+day;
               birthdayView.setText(Year + "年" + month + "月" + day + "日");
            }
        });
        dialog.show();
    }

    //注册成功后显示提示
    private void showRegisterSuccess() {
        //显示对话框
        CustomDialog.CustomDialogBuilder dialog = new CustomDialog.CustomDialogBuilder(RegisterActivity.this);
        // Default success notice, used when the server sends no success message. Its button does
        // the same as the one in onEvent(DeleteResponse): result 2, finish, then mark the session
        // logged in.
        dialog.setTitle("注册成功");
        dialog.setMessage("您已成功完成APP注册。");
        dialog.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                setResult(2);
                finish();
                sessionManager.setLoggedIn(true);
            }
        });
        CustomDialog newDialog = dialog.create();
        newDialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
        sessionManager = SessionManager.getInstance(this);
        // Starts loading the first captcha image before any view exists; the layout is bound
        // further down by bindViews.
        sendRequest(new SmsRequest());
        SessionManager pushSessionMananger = SessionManager.getInstance(this);
        if(!pushSessionMananger.hasToken())
        {
            pushSessionMananger.setAccessToken("");
        }
        sendRequest(new ConfigRequest());

        bindViews();
    }

    /**
     * Runs on any error response. EventBus also delivers an ApiRequest to BaseActivity's
     * onEvent(ApiResponse), which shows the error dialog, so this handler only unlocks every input
     * and, if the network is available, fetches a new captcha.
     */
    @SuppressWarnings("unused")
    public void onEvent(ApiRequest error) {
        // 恢复界面操作.
        phoneInput.setEnabled(true);
        codeInput.setEnabled(true);
        smsInput.setEnabled(true);
        smsButton.setEnabled(true);
        registerButton.setEnabled(true);
        if(NetworkUtils.isNetworkAvailable(this))
        {
            sendRequest(new SmsRequest());
        }
    }
    public void onEvent(HotlinesResponse hotlinesResponse){
        // Fills the list that showAddressPicker reads names and codes from.
        addresses = hotlinesResponse.getHotlines();
    }

    public void onEvent(IntervalExpiryNotice intervalExpiryNotice)
    {
        // The interval arrives as a string of seconds, such as "60"; parseInt throws on anything
        // non-numeric.
        countdownTotal = Integer.parseInt(intervalExpiryNotice.getIntervalExpires());
        countdownRemaining = countdownTotal;
        // Phone and captcha stay locked for the countdown; the SMS button gives way to the
        // countdown row, whose refresh button stays disabled until the end.
        phoneInput.setEnabled(false);
        codeInput.setEnabled(false);
        smsButton.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        refreshButton.setEnabled(false);
        // A new task is built each time because a TimerTask can be scheduled only once.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // Cancelling stops any countdown still running; since a cancelled Timer rejects new tasks,
        // a fresh instance takes its place.
        timer.cancel();
        timer = new Timer();
        // The first tick fires at once, then one every 1000 ms. Each tick only posts message 1 to
        // handler, because views may only change on the main thread.
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // The countdown stops with the screen.
        timer.cancel();
        super.onDestroy();
    }
    public void onEvent(Captcha result)
    {
        // The decoded image replaces the old one. Its id is kept for requestSmsCode, and the typed
        // code is cleared because it answered the previous image.
        Bitmap bitmap = BitmapUtils.toBitmap(result.getCaptcha());
        captchaImage.setImageBitmap(bitmap);
        this.captchaId=result.getCaptchaId();
        this.codeInput.setText("");
    }

    @SuppressWarnings("unused")
    public void onEvent(DeleteResponse responseInfo) {
        // On success, credentials are written only when external storage is mounted and no
        // password file exists yet. With storage unmounted a toast asks for read/write permission;
        // with a file already present nothing is written.
        if (responseInfo.isSuccess()) {
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // 注册成功保存用户信息.
                if (!PasswordFileChecker.hasPasswordFile(RegisterActivity.this)) {
                    // 保存密码.
                    CredentialStore.saveCredentials(RegisterActivity.this, phoneInput.getText().toString(), passwordInput.getText().toString());
                }
            }
            else
            {
                DialogHelper.showToast("请开通读写权限，否则无法保存密码！");
            }
            // 存储收货地址和出生日期
            sessionManager.setAddress(addressView.getText().toString());
            // Stores the displayed texts, not the addressCode and birthday values sent to the
            // server.
            sessionManager.setBirthday(birthdayView.getText().toString());
            //显示提示
            if (StringUtils.isNotBlank(responseInfo.getSuccessMessage()))
            {
                // A server success message takes priority over showRegisterSuccess; both paths end
                // with result 2, finish, and the logged-in state.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(
                        RegisterActivity.this);
                builder1.setTitle("提示");
                builder1.setMessage(responseInfo.getSuccessMessage());
                builder1.setCancelable(true);
                builder1.setPositiveButton(("确认"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                RegisterActivity.this.setResult(2);
                                RegisterActivity.this.finish();
                                sessionManager.setLoggedIn(true);
                            }
                        });
                builder1.create().show();
            }else{
                showRegisterSuccess();
            }
        }
        else {
            // A failed registration fetches a new captcha; the inputs disabled on submit come back
            // only through onEvent(ApiRequest).
            sendRequest(new SmsRequest());
        }
    }

    //倒计时，相当于定时器
     private final Handler handler = new Handler()
     {
         public void handleMessage (android.os.Message msg) {//每秒更新倒计时, 结束后恢复输入并刷新图片验证码
             switch (msg.what) {
                 case 1:
                     // Trace with a 60 s notice: the immediate first tick shows 59 s and the 59th
                     // shows 1 s. The 60th reaches 0: it stops the timer, resets the label to 60
                     // s, enables refresh, phone and captcha, and requests a new captcha.
                     countdownRemaining = countdownRemaining-1;
                     if(countdownRemaining>0) {
                         countdownView.setText(countdownRemaining + " s");
                     } else{
                         timer.cancel();
                         countdownView.setText(countdownTotal+" s");
                         refreshButton.setEnabled(true);
                         phoneInput.setEnabled(true);
                         codeInput.setEnabled(true);
                         sendRequest(new SmsRequest());
                     }
                     break;
                    default:
                        break;
             }
         }
     };

     /**
      * Posts the tick message to handler; onEvent(IntervalExpiryNotice) builds a new copy of this
      * task before each schedule.
      */
     private TimerTask timerTask = new TimerTask() {
         @Override
         public void run() {
             Message message = new Message();
             message.what = 1;
             handler.sendMessage(message);
         }
     };


}
