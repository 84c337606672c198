/*
 * Builds a POST that creates a repayment order from an amount and a payment type. It sends the
 * same two keys as RepaymentRequest, which only simulates the amount, so the two classes differ
 * only in ID and path.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
 * 发起还款请求
 */
public class InterestPayRequest extends PostRequest {

    public InterestPayRequest() {
        super("API_ID_REQUEST_REPAYMENT_ORDER_CREAT_INFO", "/api/repaymentOrderCreate");
    }

    /**
     * 还款金额
     */
    public void setRepaymentAmt(String repaymentAmt) {
        addParam("repayment_amt", repaymentAmt);
    }

    /**
     * 支付方式
     */
    public void setPaymentType(String paymentType) {
        addParam("payment_type", paymentType);
    }
}
