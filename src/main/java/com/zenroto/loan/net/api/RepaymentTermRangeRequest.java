/*
 * Builds a POST with no parameters that asks for the minimum and maximum repayment term; its body
 * is an empty JSON object.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
  * 请求分期最大值和最小值数据
 */
public class RepaymentTermRangeRequest extends PostRequest {

    public RepaymentTermRangeRequest() {
        super("API_ID_REQUEST_REPAYMENTTERMRANGE_INFO", "/api/getRepaymentTermRange");
    }
}
