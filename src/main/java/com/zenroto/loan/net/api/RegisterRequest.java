package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
  * 请求注册数据
 */
public class RegisterRequest extends PostRequest {

    public RegisterRequest() {
        // Takes eight keys. password and password_confirmation are both sent, and nothing here
        // compares them. birthday and area_short_code are sent as the caller's strings.
        super("API_ID_REQUEST_REGISTER_INFO", "/api/nonauth/register");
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
     * 出生日期
     */
    public void setBirthday(String birthday) {
        addParam("birthday", birthday);
    }

    /**
     * 地区简码
     */
    public void setAreaShortCode(String areaShortCode) {
        addParam("area_short_code", areaShortCode);
    }

    /**
     *密码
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
     * 推送设备id
     */
    public void setInstallationId(String installationId) {
        addParam("installation_id", installationId);
    }

    /**
     * 推荐码
     */
    public void setReferrerCode(String referrerCode) {
        addParam("referrer_code", referrerCode);
    }
}
