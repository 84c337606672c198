/*
 * Builds the POST that asks a nonauth path to send the registration SMS code. It sends the mobile
 * number, the image captcha answer and the captcha ID, and differs from ResetVerificationRequest
 * only in ID and path.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
 * 发送注册验证码
 */
public class SmsCodeRequest extends PostRequest {

    public SmsCodeRequest() {
        super("API_ID_REQUEST_VERIFICATION_INFO", "/api/nonauth/sendSmsForReg");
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
