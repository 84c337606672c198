/*
 * Builds a POST with no parameters to the obligation info endpoint; its body is an empty JSON
 * object.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
 * 请求用户信息数据
  */
public class UserInfoRequest extends PostRequest {

    public UserInfoRequest() {
        super("API_ID_REQUEST_HOME_PAGE_INFO", "/api/obligationInfo");
    }
}
