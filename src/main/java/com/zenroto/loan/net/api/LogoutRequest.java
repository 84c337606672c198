/*
 * Builds a POST with no parameters to the nonauth logout path; its body is an empty JSON object.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
  * 退出登录请求
 */
public class LogoutRequest extends PostRequest {

    public LogoutRequest() {
        super("API_ID_REQUEST_LOGOUT_INFO", "/api/nonauth/logout");
    }
}
