/*
 * Builds the only GET among these requests, fetching the image captcha from a nonauth path with no
 * parameters added.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.GetRequest;

/**
  * 请求图片验证码图像数据
 */
public class SmsRequest extends GetRequest {

    public SmsRequest() {
        super("API_ID_REQUEST_CODE_INFO", "/api/nonauth/getCaptcha");
    }
}
