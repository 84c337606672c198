/*
 * Exposes a repayment term and a per-payment amount as raw strings from a response body that
 * ApiResponse parses first.
 */
package com.zenroto.loan.response;

import cn.a.a.a.net.ApiResponse;
import org.json.JSONException;

public class RepaymentTerm extends ApiResponse {
    private String term = "";
    private String perPaymentAmount = "";

    public RepaymentTerm(String body) throws JSONException {
        super(body);
        if(body != null){
            term = getString("term");
            // The amount key is "per_payment_amt", not the "per_repayment_amt" read by LoanDetail.
            perPaymentAmount = getString("per_payment_amt");
        }
    }

    public String getTerm() {
        return term;
    }

    public String getPerPaymentAmount() {
        return perPaymentAmount;
    }
}
