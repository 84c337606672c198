/*
 * Builds a POST that asks for the SMS code that confirms a loan application. It sends the image
 * captcha answer and its ID, and unlike the registration and reset code requests it sends no
 * mobile number.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
  * 发送借款申请确认短信验证码
 */
public class ImageCodeRequest extends PostRequest {

    public ImageCodeRequest() {
        super("API_ID_REQUEST_VERIFICATION_APPLICATION_INFO", "/api/sendSMSForApplyLoanSelfConfirm");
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
