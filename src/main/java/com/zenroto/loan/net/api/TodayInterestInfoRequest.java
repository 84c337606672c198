/*
 * Builds a POST that fetches today's settlement amount for the order whose ID setAlterLoanId adds
 * as alter_loan_id.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
 * 请求今日结清金额数据
 */
public class TodayInterestInfoRequest extends PostRequest {

    public TodayInterestInfoRequest() {
        super("API_ID_REQUEST_TODAY_INTEREST_INFO", "/api/getTodayInterestInfo");
    }

    /**
     *  (替换借款订单ID)
     */
    public void setAlterLoanId(String alterLoanId) {
        addParam("alter_loan_id", alterLoanId);
    }
}
