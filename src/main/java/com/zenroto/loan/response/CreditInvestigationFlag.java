/*
 * Exposes the raw "credit_investigation_flg" text from a response body that ApiResponse parses
 * first.
 */
package com.zenroto.loan.response;

import cn.a.a.a.net.ApiResponse;
import org.json.JSONException;

public class CreditInvestigationFlag extends ApiResponse {
    private String creditInvestigationFlg = "";

    public CreditInvestigationFlag(String body) throws JSONException {
        super(body);
        // With a null body the flag stays empty rather than being looked up.
        if(body != null){
            creditInvestigationFlg = getString("credit_investigation_flg");
        }
    }

    public String getCreditInvestigationFlg() {
        return creditInvestigationFlg;
    }
}
