/*
 * Builds a POST that simulates settling a loan order in full today, sending alter_loan_id and
 * payment_type. TodayInterestOrderPayRequest sends the same two keys to create the settlement
 * order.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
  * 请求今日结清模拟数据(提前结清金额模拟)
 */
public class TodayInterestConfirmRequest extends PostRequest {

    public TodayInterestConfirmRequest() {
        super("API_ID_REQUEST_TODAY_INTEREST_CONFIRM_INFO", "/api/todayInterestAmtSimulate");
    }

    /**
     * 申请ID(替换借款订单ID)
     */
    public void setAlterLoanId(String alterLoanId) {
        addParam("alter_loan_id", alterLoanId);
    }

    /**
     * 支付方式
     */
    public void setPaymentType(String paymentType) {
        addParam("payment_type", paymentType);
    }
}
