/*
 * Confirms a loan contract by sending ConfirmContractRequest with either the login password or an
 * SMS code, using two panels that swap visibility. SmsRequest is sent on start, on a tap of the
 * captcha image, when the countdown ends and on ApiRequest events; a Captcha event shows a new
 * image and stores its token. Asking for an SMS code sends a CaptchaRequest with that token and
 * the typed image code. An IntervalExpiryCheck event then starts a per-second countdown, driven by
 * a Timer that posts to a Handler. A successful BlankResponse ends in a dialog leading to
 * HomeActivity.
 */
package com.zenroto.loan.activity.record;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenroto.loan.R;
import com.zenroto.loan.activity.BaseActivity;
import com.zenroto.loan.activity.HomeActivity;
import com.zenroto.loan.activity.home.HelpActivity;
import com.zenroto.loan.activity.setting.IdentityActivity;
import com.zenroto.loan.custmizeviews.CustomDialog;
import com.zenroto.loan.net.api.CaptchaRequest;
import com.zenroto.loan.net.api.ConfirmContractRequest;
import com.zenroto.loan.net.api.SmsRequest;
import com.zenroto.loan.response.BlankResponse;
import com.zenroto.loan.response.Captcha;
import com.zenroto.loan.response.IntervalExpiryCheck;
import com.zenroto.loan.util.BitmapUtils;
import com.zenroto.loan.util.NetworkUtils;
import cn.a.a.a.net.ApiRequest;
import cn.talrolor.common.lib.base.DialogHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 * 贷款合同确认画面
 * 
 */
public class ContractConfirmPassActivity extends BaseActivity {
	// 密码输入框
	private EditText passwordInput = null;
	private Button passwordOkButton = null;
	private Button passwordCancelButton = null;
	// 图片验证码
	private ImageView captchaImage = null;
	// 图片验证
	private EditText captchaInput = null;
	// 短信验证码获取按钮
	private Button getSmsButton = null;
	// 显示短信验证码倒计时
	private TextView countdownText = null;
	private Button refreshSmsButton = null;
	// 短信验证码
	private EditText smsCodeInput = null;
	private Button smsOkButton = null;
	private Button smsCancelButton = null;
	// 倒数定时器
	private Timer countdownTimer = new Timer();
	// 短信验证码倒计时秒数
	private int countdownSeconds = 0;
	/**
	 * Starts from countdownSeconds, which is still 0 here. The real values are set together when
	 * an IntervalExpiryCheck event arrives.
	 */
	private int remainingSeconds = countdownSeconds;
	private LinearLayout refreshLayout = null;
	/**
	 * Id of the captcha image currently shown, sent with the typed code. It is replaced on every
	 * Captcha event.
	 */
	private String captchaToken = "";
	private String applicationId = "";
	private String applicationVersion = "";
	/**
	 * Created on the main thread during activity construction, so handleMessage runs where views
	 * may be changed.
	 */
	private final Handler countdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Example with 60 seconds: the first tick shows "59 s" and later ticks count down
				// to "1 s". The 60th tick reaches 0 and takes the else branch.
				remainingSeconds--;
				if (remainingSeconds > 0) {
					countdownText.setText(remainingSeconds + " s");
				} else {
					// At zero the timer stops and the label resets to the full length. The refresh
					// button is enabled again and SmsRequest is sent once more.
					countdownTimer.cancel();
					countdownText.setText(countdownSeconds + " s");
					refreshSmsButton.setEnabled(true);
					sendRequest(new SmsRequest());
				}
				break;
			}
		}
	};
	private TimerTask countdownTask = new TimerTask() {

		@Override
		public void run() {
			// Runs on the Timer thread, which must not touch views, so it only posts a message
			// with what = 1 to the handler.
			Message message = new Message();
			message.what = 1;
			countdownHandler.sendMessage(message);
		}
	};

	public ContractConfirmPassActivity() {
		super(true, R.id.ll_root_confirm_pass_bg);
	}

	private void bindViews() {
		passwordInput = (EditText) findViewById(R.id.et_confirm_pass_pass);
		Button backButton = (Button) findViewById(R.id.btn_confirm_pass_back);
		TextView helpView = (TextView) findViewById(R.id.tv_confirm_pass_help);
		passwordOkButton = (Button) findViewById(R.id.btn_confirm_pass_ok);
		passwordCancelButton = (Button) findViewById(R.id.btn_confirm_pass_cancel);
		final LinearLayout passwordLayout = (LinearLayout) findViewById(R.id.ll_confirm_pass_view);
		final LinearLayout phoneLayout = (LinearLayout) findViewById(R.id.ll_confirm_phone_view);
		TextView phonePassSwitch = (TextView) findViewById(R.id.tv_confirm_phone_pass);
		TextView passPhoneSwitch = (TextView) findViewById(R.id.tv_confirm_pass_phone);
		// 切换到短信验证方式
		phonePassSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The password panel and the SMS panel are shown one at a time; each switch hides
				// one and shows the other.
				passwordLayout.setVisibility(View.GONE);
				phoneLayout.setVisibility(View.VISIBLE);
			}
		});
		// 切换到密码验证方式
		passPhoneSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				passwordLayout.setVisibility(View.VISIBLE);
				phoneLayout.setVisibility(View.GONE);
			}
		});

		TextView forgetPassView = (TextView) findViewById(R.id.tv_confirm_forget_pass);

		// 后退按钮
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 帮助按钮
		helpView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContractConfirmPassActivity.this,
						HelpActivity.class);
				startActivity(intent);
			}
		});
		
		// 密码确认按钮点击事件
		passwordOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String pass = passwordInput.getText().toString();
				// Blank input gets a toast and no request. Otherwise the password goes out with
				// the application id and version taken from the intent.
				if (StringUtils.isNotBlank(pass)) {
					ConfirmContractRequest request = new ConfirmContractRequest();
					request.setPassword(pass);
					request.setAlterLoanId(applicationId);
					request.setVer(applicationVersion);
					sendRequestWithProgress(request);
				} else {
					DialogHelper
							.showToast(R.string.common_hint_pass);
				}
			}
		});
		
		passwordCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		forgetPassView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContractConfirmPassActivity.this,
						IdentityActivity.class);
				startActivity(intent);
			}
		});

		captchaImage = (ImageView) findViewById(R.id.iv_confirm_phone_pass_code);
		captchaInput = (EditText) findViewById(R.id.et_confirm_phone_pass_code);
		getSmsButton = (Button) findViewById(R.id.btn_confirm_phone_pass_getsms);
		refreshLayout = (LinearLayout) findViewById(R.id.ll_confirm_phone_pass_refresh_bg);
		countdownText = (TextView) findViewById(R.id.tv_confirm_phone_pass_validation_code_number);
		refreshSmsButton = (Button) findViewById(R.id.btn_confirm_phone_pass_refresh_validation_code);

		smsCodeInput = (EditText) findViewById(R.id.et_confirm_phone_pass_sms);
		smsOkButton = (Button) findViewById(R.id.btn_confirm_phone_pass_ok);
		smsCancelButton = (Button) findViewById(R.id.btn_confirm_phone_pass_cancel);

		captchaImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the captcha image sends SmsRequest, the same request sent when the
				// screen opens.
				sendRequest(new SmsRequest());
			}
		});

		getSmsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestSmsCode();
				// 让短信验证码输入框获取焦点
				smsCodeInput.setFocusable(true);
				// Both focus flags are set before requestFocus so the SMS input can take focus
				// after the button press.
				smsCodeInput.setFocusableInTouchMode(true);
				smsCodeInput.requestFocus();
			}
		});

		refreshSmsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestSmsCode();
				// 让短信验证码输入框获取焦点
				smsCodeInput.setFocusable(true);
				smsCodeInput.setFocusableInTouchMode(true);
				smsCodeInput.requestFocus();
			}
		});

		smsCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		smsOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String validationCode = smsCodeInput.getText().toString();
				// The SMS path mirrors the password path but sends the verify code instead of a
				// password.
				if (StringUtils.isBlank(validationCode)) {
					DialogHelper.showToast(R.string.common_hint_sms);
				} else {
					ConfirmContractRequest request = new ConfirmContractRequest();
					request.setVerifyCode(validationCode);
					request.setAlterLoanId(applicationId);
					request.setVer(applicationVersion);
					sendRequestWithProgress(request);
				}
			}
		});
	}

	/**
	 * Fixed success text; confirming dismisses the dialog and starts HomeActivity.
	 */
	private void showSuccessDialog() {
		CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
		builder.setTitle("申请成功");
		builder.setMessage("贷款合同已确认，请等待系统确认放款日");
		builder.setPositiveButton(R.string.common_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(ContractConfirmPassActivity.this, HomeActivity.class);
						startActivity(intent);
					}
				});
		builder.create().show();
	}

	private void requestSmsCode() {
		String imageCode = captchaInput.getText().toString();
		// A blank image code stops here with a toast. Otherwise the code goes out together with
		// the token of the captcha it was typed from.
		if (StringUtils.isBlank(imageCode)) {
			Toast.makeText(getApplicationContext(),
					R.string.register_img_code, Toast.LENGTH_SHORT).show();
		} else {
			CaptchaRequest request = new CaptchaRequest();
			request.setCaptchaId(captchaToken);
			request.setCaptchaCode(imageCode);
			sendRequestWithProgress(request);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_pass);
		// Sent before the views are bound and before the intent extras are read.
		sendRequest(new SmsRequest());
		Intent intent = getIntent();
		applicationId = intent
				.getStringExtra("INTENT_APPLICATIONINFO_ID");
		applicationVersion = intent.getStringExtra("INTENT_APPLICATIONINFO_VER");
		bindViews();
	}

	public void onEvent(ApiRequest apiRequest) {
		// On an ApiRequest event both inputs are enabled. If a network is available, SmsRequest is
		// sent again.
		captchaInput.setEnabled(true);
		smsCodeInput.setEnabled(true);
		if (NetworkUtils.isNetworkAvailable(this)) {
			sendRequest(new SmsRequest());
		}
	}

	public void onEvent(IntervalExpiryCheck smsResponse) {
		// parseInt throws NumberFormatException if the interval string is not a plain integer.
		countdownSeconds = Integer.parseInt(smsResponse.getIntervalExpires());
		remainingSeconds = countdownSeconds;
		
		// The get-code button is replaced by the countdown area, and refresh stays disabled until
		// the countdown reaches zero.
		getSmsButton.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.VISIBLE);
		refreshSmsButton.setEnabled(false);
		// A fresh task and timer are both needed. A TimerTask can be scheduled only once, and a
		// cancelled Timer accepts no new tasks.
		countdownTask = new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				countdownHandler.sendMessage(message);
			}
		};
		countdownTimer.cancel();
		countdownTimer = new Timer();
		// No initial delay, so the first tick comes at once, then one every 1000 ms.
		countdownTimer.schedule(countdownTask, 0L, 1000L);
	}

	@Override
	protected void onDestroy() {
		// The countdown stops with the screen.
		countdownTimer.cancel();
		super.onDestroy();
	}

	public void onEvent(Captcha captchaResponse) {
		Bitmap bitmap = BitmapUtils.toBitmap(captchaResponse.getCaptcha());
		captchaImage.setImageBitmap(bitmap);
		captchaToken = captchaResponse.getCaptchaId();
		// Clears the typed code, since it belonged to the previous captcha image.
		captchaInput.setText("");
	}

	public void onEvent(BlankResponse blankResponse) {
		// Both branches end at the home screen: a non-blank server message is shown as-is,
		// otherwise the fixed success dialog is used. A response that is not a success does
		// nothing here.
		if (blankResponse.isSuccess()) {
			if (StringUtils.isNotBlank(blankResponse.getSuccessMessage())) {
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage(blankResponse.getSuccessMessage());
				builder.setCancelable(true);
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(ContractConfirmPassActivity.this, HomeActivity.class);
						startActivity(intent);
					}
				});
				builder.create().show();
			} else {
				showSuccessDialog();
			}
		}
	}
}
