/*
 * Builds a POST that creates the order paying off a loan today, from the loan order ID and a
 * payment type. Its keys match TodayInterestConfirmRequest, which only simulates the settlement.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
 * 今日结清支付请求
 */
public class TodayInterestOrderPayRequest extends PostRequest {

    public TodayInterestOrderPayRequest() {
        super("API_ID_REQUEST_TODAY_INTEREST_ORDER_PAY_INFO", "/api/todayInterestOrderCreate");
    }

    /**
     *  (替换借款订单ID)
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
