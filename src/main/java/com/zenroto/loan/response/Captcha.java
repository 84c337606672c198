/*
 * Builds on ApiResponse parsing to expose a captcha value and its id, read from the body's
 * "captcha" and "captcha_id" keys.
 */
package com.zenroto.loan.response;

import cn.a.a.a.net.ApiResponse;
import org.json.JSONException;

public class Captcha extends ApiResponse {
    private String captcha = "";
    private String captchaId = "";

    public Captcha(String body) throws JSONException {
        super(body);
        // A null body skips both reads, so each field keeps its empty-string default.
        if(body != null){
            captcha = getString("captcha");
            captchaId = getString("captcha_id");
        }
    }

    public String getCaptcha() {
        return captcha;
    }

    public String getCaptchaId() {
        return captchaId;
    }
}
