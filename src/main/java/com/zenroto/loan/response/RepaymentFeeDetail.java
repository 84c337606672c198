/*
 * Holds a repayment amount, a fee, a total and a note, each copied as text from its own key once
 * ApiResponse has parsed the body.
 */
package com.zenroto.loan.response;

import cn.a.a.a.net.ApiResponse;
import org.json.JSONException;

public class RepaymentFeeDetail extends ApiResponse {
    private String repaymentAmount = "";
    private String feeAmount = "";
    private String totalPaymentAmount = "";
    private String paymentFeeDetailNote  = "";

    public RepaymentFeeDetail(String body) throws JSONException {
        super(body);
        if(body != null){
            // The total is read from its own key, not computed here, so it need not equal
            // repayment plus fee; "100" and "5" can arrive with any total.
            repaymentAmount = getString("repayment_amt");
            feeAmount = getString("fee_amt");
            totalPaymentAmount = getString("total_payment_amt");
            paymentFeeDetailNote = getString("payment_fee_detail_note");
        }
    }

    public String getRepaymentAmount() {
        return repaymentAmount;
    }

    public String getFeeAmount() {
        return feeAmount;
    }

    public String getTotalPaymentAmount() {
        return totalPaymentAmount;
    }

    public String getPaymentFeeDetailNote() {
        return paymentFeeDetailNote;
    }
}
