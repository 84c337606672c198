/*
 * Builds the POST that asks a nonauth path to send the SMS code for a password reset. It sends the
 * mobile number, the image captcha answer and the captcha ID, the same three keys as
 * SmsCodeRequest, which targets the registration path.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
 * 忘记密码重置密码校验
  */
public class ResetVerificationRequest extends PostRequest {

    public ResetVerificationRequest() {
        super("API_ID_REQUEST_VERIFICATION_RESET_INFO", "/api/nonauth/sendSmsForPasswordReset");
    }

    /**
     * 手机号
     */
    public void setMobile(String mobile) {
        addParam("mobile", mobile);
    }

    /**
     * 图形验证码
     */
    public void setCaptchaCode(String captchaCode) {
        addParam("captcha_code", captchaCode);
    }

    /**
     * 验证码识别码
     */
    public void setCaptchaId(String captchaId) {
        addParam("captcha_id", captchaId);
    }
}
