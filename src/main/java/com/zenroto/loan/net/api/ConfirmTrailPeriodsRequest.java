/*
 * Builds a POST that confirms the chosen repayment term for a loan order. The term is sent as the
 * caller's string, with no range or format check in this class.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
 * 还款计划确认请求
 */
public class ConfirmTrailPeriodsRequest extends PostRequest {

    public ConfirmTrailPeriodsRequest() {
        super("API_ID_REQUEST_CONFIRMTRAIL_PERIODS_INFO", "/api/confirmRepaymentTerm");
    }

   /**
     * 借款订单ID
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

    /**
     *  数据验证码
     */
    public void setVer(String ver) {
        addParam("ver", ver);
    }
}
