/*
 * Reads a credit-investigation flag and a message from a response body, after ApiResponse has
 * parsed it in the superclass constructor.
 */
package com.zenroto.loan.response;

import cn.a.a.a.net.ApiResponse;
import org.json.JSONException;

public class CreditInvestigation extends ApiResponse {
    private String creditInvestigationFlg = "";
    private String message = "";

    public CreditInvestigation(String body) throws JSONException {
        super(body);
        // The key reads run only after super(body) returns; a null body skips them and leaves both
        // fields as empty strings.
        if(body != null){
            creditInvestigationFlg = getString("credit_investigation_flg");
            message = getString("message");
        }
    }

    public String getCreditInvestigationFlg() {
        return creditInvestigationFlg;
    }

    public String getMessage() {
        return message;
    }
}
