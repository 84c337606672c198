/*
 * Exposes one URL string from a response body, read once ApiResponse has parsed it.
 */
package com.zenroto.loan.response;

import cn.a.a.a.net.ApiResponse;
import org.json.JSONException;

public class CreditInvestigationUrl extends ApiResponse {
    private String creditInvestigationUrl = "";

    public CreditInvestigationUrl(String body) throws JSONException {
        super(body);
        // The key is camel case, "creditInvestigationUrl", unlike the snake_case keys of the
        // sibling classes, so it must match the server exactly.
        if(body !=null){
            creditInvestigationUrl = getString("creditInvestigationUrl");
        }
    }

    public String getCreditInvestigationUrl() {
        return creditInvestigationUrl;
    }
}
