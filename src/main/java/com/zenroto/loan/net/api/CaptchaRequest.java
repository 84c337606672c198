/*
 * Builds a POST that asks for the contract confirmation SMS code. It sends the image captcha
 * answer together with the ID of the captcha that answer belongs to.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
 * 发送合同确认短信验证码
 */
public class CaptchaRequest extends PostRequest {

    public CaptchaRequest() {
        super("API_ID_REQUEST_VERIFICATION_CONTRACT_INFO", "/api/sendSMSForContractConfirm");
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
