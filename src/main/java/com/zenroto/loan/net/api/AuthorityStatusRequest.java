/*
 * Builds a POST with no parameters that asks for the credit investigation authorization status;
 * its body is an empty JSON object.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
  * 请求资信调查状态
 */
public class AuthorityStatusRequest extends PostRequest {

    public AuthorityStatusRequest() {
        super("API_ID_REQUEST_AUTHORITY_CREDIT_INFO", "/api/creditInvestigationAuthInfo");
    }
}
