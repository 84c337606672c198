/*
 * Copies four strings, a repayment amount, a fee, a total and a note, from snake_case keys of a
 * parsed response body; a null body leaves all empty.
 */
package com.zenroto.loan.response;

import cn.a.a.a.net.ApiResponse;
import org.json.JSONException;

public class RepaymentFeeSummary extends ApiResponse {
    private String repaymentAmount = "";
    private String feeAmount = "";
    private String totalPaymentAmount = "";
    private String paymentFeeDetailNote  = "";

    public RepaymentFeeSummary(String body) throws JSONException {
        super(body);
        if(body != null){
            // No sum is formed here: total_payment_amt is taken as sent, so callers that show
            // repayment plus fee must not assume it matches the total.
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
