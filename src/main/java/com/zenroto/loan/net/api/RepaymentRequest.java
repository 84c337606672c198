/*
 * Builds a POST that simulates a repayment from an amount and a payment type. It sends the same
 * keys as InterestPayRequest, which creates the order instead.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
  * 还款模拟请求(提前还款金额模拟)
 */
public class RepaymentRequest extends PostRequest {

    public RepaymentRequest() {
        super("API_ID_REQUEST_INTEREST_INFO", "/api/repaymentAmtSimulate");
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
