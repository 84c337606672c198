/*
 * Builds a POST that simulates a repayment plan for a loan order and a term count, both sent as
 * strings. ConfirmTrailPeriodsRequest sends the same two keys plus ver.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
  * 还款详情请求
 */
public class RepaymentTrailRequest extends PostRequest {

    public RepaymentTrailRequest() {
        super("API_ID_REQUEST_REPAYMENT_TRAIL_INFO", "/api/simulateRepaymentPlan");
    }

    /**
     * 申请ID(替换借款订单ID)
     */
    public void setAlterLoanId(String alterLoanId) {
        addParam("alter_loan_id", alterLoanId);
    }

    /**
     * 期数
     */
    public void setTerm(String term) {
        addParam("term", term);
    }
}
