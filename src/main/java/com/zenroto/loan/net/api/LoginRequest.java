/*
 * Builds the POST that logs in through a nonauth path, sending the mobile number, the password and
 * the push installation ID. The password goes into the JSON body as given, with no hashing in this
 * class.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
  * 请求登录数据
 */
public class LoginRequest extends PostRequest {

    public LoginRequest() {
        super("API_ID_REQUEST_LOGIN_INFO", "/api/nonauth/login");
    }

    /**
     * 手机号码
     */
    public void setMobile(String mobile) {
        addParam("mobile", mobile);
    }

    /**
     * 用户密码
     */
    public void setPassword(String password) {
        addParam("password", password);
    }

    /**
     * 推送设备ID
     */
    public void setInstallationId(String installationId) {
        addParam("installation_id", installationId);
    }

}
