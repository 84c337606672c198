/*
 * Builds a POST with no parameters to the application user-info endpoint, so its body is an empty
 * JSON object.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
  * 请求借款申请用户信息
 */
public class ApplicationInfoRequest extends PostRequest {

    public ApplicationInfoRequest() {
        super("API_ID_REQUEST_APPLICATION_ADD_DETAIL_INFO", "/api/getApplyLoanUserInfo");
    }
}
