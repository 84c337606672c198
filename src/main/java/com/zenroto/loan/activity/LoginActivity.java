/*
 * Takes a phone number and password, checks them, and sends a LoginRequest. It also offers links
 * to help, registration and password reset. Saved credentials are filled back in through
 * CredentialStore, but only while external storage is mounted and
 * PasswordFileChecker.lacksStoragePermission returns false. The same fill-in runs in bindViews, in
 * onResume and after a password change. sessionManager holds the remember-password, logging-in and
 * logged-in flags. onEvent(ApiRequest) unlocks the inputs after a request. onEvent(OkResponse)
 * saves the credentials if the box is checked, marks the session logged in and opens HomeActivity.
 */
package com.zenroto.loan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.talrolor.common.lib.base.DialogHelper;
import cn.a.a.a.net.ApiRequest;
import cn.a.a.a.util.Logger;

import com.zenroto.loan.R;
import com.zenroto.loan.util.CredentialStore;
import com.zenroto.loan.util.PasswordFileChecker;
import com.zenroto.loan.util.BitmapUtils;
import com.zenroto.loan.activity.home.HelpActivity;
import com.zenroto.loan.activity.setting.IdentityActivity;
import com.zenroto.loan.storage.InstallationInfo;
import com.zenroto.loan.storage.SessionManager;
import com.zenroto.loan.net.api.ConfigRequest;
import com.zenroto.loan.net.api.LoginRequest;
import com.zenroto.loan.response.OkResponse;

import org.apache.commons.lang.StringUtils;

/**
 * 模块名称：登录模块设计
 */
public class LoginActivity extends BaseActivity {
	// 登录输入框
	private EditText	phoneInput;
	/**
	 * Phone and password inputs are disabled while a login request is pending and enabled again in
	 * onEvent(ApiRequest).
	 */
	private EditText	passwordInput;

	// 是否保存密码
	private CheckBox	rememberPassCheckBox;
	/**
	 * Assigned in onCreate before bindViews runs, because bindViews reads and writes its flags at
	 * once.
	 */
	private SessionManager	sessionManager;
	
	public LoginActivity() {
		super(true, R.id.ll_root_login_bg);
	}

	/**
	 * 基础布局
	 */
	private void bindViews() {
		// 帮助
		TextView helpTextView = (TextView) findViewById(R.id.tv_login_help);
		helpTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(LoginActivity.this, HelpActivity.class);
				startActivity(intent);
			}
		});
		
		// 手机输入框
		phoneInput = (EditText) findViewById(R.id.et_login_phone);
		
		// 密码输入框
		passwordInput = (EditText) findViewById(R.id.et_login_pass);
		
		// 登录按钮
		final Button loginButton = (Button) findViewById(R.id.btn_login);
		
		// 注册按钮
		final TextView registerTextView = (TextView) findViewById(R.id.tv_login_register);
		
		// 忘记密码
		final TextView forgetPasswordTextView = (TextView) findViewById(R.id.tv_login_forget_pass);
		
		// 保存密码选择框
		rememberPassCheckBox = (CheckBox) findViewById(R.id.cb_login_remember_pass);
		
		// 回填手机号与登录密码(如果存储)
		final String sdCardStatus = Environment.getExternalStorageState();
		
		// With storage mounted and permission present, the checkbox is enabled and credentials are
		// restored if remembering is on. With permission missing, the checkbox is left in its
		// layout state. With storage not mounted, remembering is switched off and the checkbox
		// disabled.
		if (sdCardStatus.equals(Environment.MEDIA_MOUNTED)) {
			if (!PasswordFileChecker.lacksStoragePermission(this)) {
				rememberPassCheckBox.setEnabled(true);
				final boolean rememberPass = sessionManager.isRememberPass();
				
				if (rememberPass) {
					final String[] credentials = CredentialStore.loadCredentials(this);
					
					// Entries 0 and 1 are taken as phone and password, so shorter arrays are
					// skipped and the inputs stay as they are.
					if (credentials.length >= 2) {
						phoneInput.setText(credentials[0]);
						passwordInput.setText(credentials[1]);
						rememberPassCheckBox.setChecked(true);
					}
				}
			}
		} else {
			sessionManager.setRememberPass(false);
			rememberPassCheckBox.setEnabled(false);
		}
		
		// 登录验证
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phone = phoneInput.getText().toString();
				final String password = passwordInput.getText().toString();
				
				// Only the first failed check shows a toast, in the order blank phone, invalid
				// phone format, blank password; both phone failures share the same hint.
				if (StringUtils.isBlank(phone)) {
					Toast.makeText(getApplicationContext(), R.string.common_hint_phone, Toast.LENGTH_SHORT).show();
				} else if (!BitmapUtils.isPhoneNumber(phone)) {
					Toast.makeText(getApplicationContext(), R.string.common_hint_phone, Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isBlank(password)) {
					Toast.makeText(getApplicationContext(), R.string.common_hint_pass, Toast.LENGTH_SHORT).show();
				} else {
					// 不允许编辑手机号与密码
					phoneInput.setEnabled(false);
					passwordInput.setEnabled(false);
					
					// 获取设备唯一标识(推送)
					final String installation = InstallationInfo.getInstance(getApplicationContext()).getSessionId();
					Logger.log("Push LoginActivity installationid: " + installation);
					
					// 封装登录参数
					final LoginRequest request = new LoginRequest();
					
					request.setMobile(phone);
					request.setPassword(password);
					request.setInstallationId(installation);
					
					// 发送登录请求
					sendRequest(request);
					// 标记正在登录
					sessionManager.setLoggingIn(true);
				}
			}
		});
		
		// 注册
		registerTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				// Request code 1 is matched in onActivityResult, where result code 2 opens
				// HomeActivity.
				startActivityForResult(intent, 1);
			}
		});
		
		// 忘记密码
		forgetPasswordTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到修改登录密码身份检验
				final Intent intent = new Intent(LoginActivity.this, IdentityActivity.class);
				// Request code 3 is matched in onActivityResult, where result code 4 fills the
				// credentials back in.
				startActivityForResult(intent, 3);
			}
		});
		
	}
	
	/**
	 * 接收注册与修改密码的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only code 1 with result 2 and code 3 with result 4 act; any other pair passes straight
		// to the superclass. The fill-in here leaves the checkbox's checked state unchanged,
		// unlike the one in bindViews and onResume.
		if (requestCode == 1) {
			// 注册成功跳转到首页模块
			if (resultCode == 2) {
				final Intent intent = new Intent(this, HomeActivity.class);
				startActivity(intent);
				finish();
			}
		} else if (requestCode == 3) {
			// 修改登录密码成功
			if (resultCode == 4) {
				final String sdCardStatus = Environment.getExternalStorageState();
				
				if (sdCardStatus.equals(Environment.MEDIA_MOUNTED)) {
					// 系统是否开通读写权限
					if (!PasswordFileChecker.lacksStoragePermission(this)) {
						// 回填手机号与登录密码
						rememberPassCheckBox.setEnabled(true);
						final boolean rememberPass = sessionManager.isRememberPass();
						
						if (rememberPass) {
							final String[] credentials = CredentialStore.loadCredentials(this);
							
							if (credentials.length >= 2) {
								phoneInput.setText(credentials[0]);
								passwordInput.setText(credentials[1]);
							}
						}
					}
				} else {
					sessionManager.setRememberPass(false);
					rememberPassCheckBox.setEnabled(false);
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the layout is inflated before sessionManager is set, and both happen
		// before bindViews uses them. The config request goes out afterwards and a stale
		// logging-in flag is cleared.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		sessionManager = SessionManager.getInstance(this);
		bindViews();
		// 发送配置请求
		sendRequest(new ConfigRequest());
		// 取消登录标记
		sessionManager.setLoggingIn(false);
	}
	
	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so on first display the credentials are filled
		// in twice; it runs again on every return, such as back from help or registration.
		super.onResume();
		
		// 回填手机号与登录密码(如果存储)
		final String sdCardStatus = Environment.getExternalStorageState();
		
		if (sdCardStatus.equals(Environment.MEDIA_MOUNTED)) {
			if (!PasswordFileChecker.lacksStoragePermission(this)) {
				rememberPassCheckBox.setEnabled(true);
				final boolean rememberPass = sessionManager.isRememberPass();
				
				if (rememberPass) {
					final String[] credentials = CredentialStore.loadCredentials(this);
					
					if (credentials.length >= 2) {
						phoneInput.setText(credentials[0]);
						passwordInput.setText(credentials[1]);
						rememberPassCheckBox.setChecked(true);
					}
				}
			}
		} else {
			sessionManager.setRememberPass(false);
			rememberPassCheckBox.setEnabled(false);
		}
	}
	
	/**
	 * 接收登录失败返回信息
	 */
	public void onEvent(ApiRequest apiRequest) {
		// The progress dialog is dismissed and the inputs and logging-in flag are restored, so the
		// user can try again.
		DialogHelper.dismissProgressDialog();
		// 允许编辑手机号与密码
		phoneInput.setEnabled(true);
		passwordInput.setEnabled(true);
		// 取消登录标记
		sessionManager.setLoggingIn(false);
	}
	
	/**
	 * 接收登录返回信息
	 */
	public void onEvent(OkResponse okResponse) {
		// Credentials are written only when storage is mounted, permission is present and the box
		// is checked. The logged-in flag is set on every call, whatever the storage state;
		// HomeActivity clears it on a double-back exit.
		DialogHelper.dismissProgressDialog();
		// 检查存储卡状态
		final String sdCardStatus = Environment.getExternalStorageState();
		
		if (sdCardStatus.equals(Environment.MEDIA_MOUNTED)) {
			// 系统是否开通读写权限
			if (!PasswordFileChecker.lacksStoragePermission(this)) {
				if (rememberPassCheckBox.isChecked()) {
					CredentialStore.saveCredentials(this, phoneInput.getText()
							.toString(), passwordInput.getText().toString());
					// 记住密码
					sessionManager.setRememberPass(true);
				} else {
					// 不记住密码
					sessionManager.setRememberPass(false);
				}
			} else {
				// 无法保存密码
				sessionManager.setRememberPass(false);
				// With storage mounted but permission missing, remembering is switched off and the
				// user is asked to grant read/write permission.
				DialogHelper.showToast("请开通读写权限，否则无法保存密码！");
			}
		}
		
		// 持久化登录状态
		sessionManager.setLoggedIn(true);
		// This activity finishes after starting HomeActivity, so it is not left in the back stack.
		final Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}
}
