/*
 * Builds a POST with no parameters that fetches online repayment information; its body is an empty
 * JSON object.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
  * 还款请求
 */
public class RepaymentPageRequest extends PostRequest {

    public RepaymentPageRequest() {
        super("API_ID_REQUEST_REPAYMENT_INFO", "/api/getOnlineRepaymentInfo");
    }
}
