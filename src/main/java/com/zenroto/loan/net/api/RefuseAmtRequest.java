/*
 * Builds a POST that declines the offered loan amount for an order. It sends alter_loan_id and
 * ver, the same two keys as the contract refusal, but to a different path.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
 * 不同意借款请求
 */
public class RefuseAmtRequest extends PostRequest {

    public RefuseAmtRequest() {
        super("API_ID_REQUEST_REFUSEAMT_INFO", "/api/refuseAmt");
    }

    /**
     * 借款订单ID
     */
    public void setAlterLoanId(String alterLoanId) {
        addParam("alter_loan_id", alterLoanId);
    }

    /**
     * 数据验证码
     */
    public void setVer(String ver) {
        addParam("ver", ver);
    }
}
