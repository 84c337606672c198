/*
 * Builds a POST with no parameters to the credit investigation authorization endpoint; its body is
 * an empty JSON object.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
 * 请求申请资信调查
 */
public class AuthorityApplyRequest extends PostRequest {

    public AuthorityApplyRequest() {
        super("API_ID_REQUEST_AUTHORITY_INFO", "/api/creditInvestigationAuth");
    }
}
