/*
 * Builds the POST that resets a forgotten password through a nonauth path. It carries the mobile
 * number, the SMS code, the new password, its confirmation and the push installation ID. Both
 * password fields are sent as given, and nothing in this class checks that they match.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
  * 忘记密码请求
 */
public class PasswordResetRequest extends PostRequest {

    public PasswordResetRequest() {
        super("API_ID_REQUEST_RESET_INFO", "/api/nonauth/passwordReset");
    }

    /**
     * 手机号
     */
    public void setMobile(String mobile) {
        addParam("mobile", mobile);
    }

    /**
     * 验证码
     */
    public void setVerifyCode(String verifyCode) {
        addParam("verify_code", verifyCode);
    }

    /**
     * 密码
     */
    public void setPassword(String password) {
        addParam("password", password);
    }

    /**
     * 密码验证
     */
    public void setPasswordConfirmation(String passwordConfirmation) {
        addParam("password_confirmation", passwordConfirmation);
    }

    /**
     * 推送设备ID
     */
    public void setInstallationId(String installationId) {
        addParam("installation_id", installationId);
    }
}
