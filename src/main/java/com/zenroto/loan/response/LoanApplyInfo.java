/*
 * Copies string values from snake_case keys of a response body, namely home and employer
 * addresses, employer name, an agreement URL and apply-amount bounds, after ApiResponse has parsed
 * it.
 */
package com.zenroto.loan.response;

import cn.a.a.a.net.ApiResponse;
import org.json.JSONException;

public class LoanApplyInfo extends ApiResponse {
    private String homeAddress = "";
    private String corporation = "";
    private String corporationAddress = "";
    private String agreementUrl = "";
    /**
     * Amount bounds stay as the server's text; callers that compare them must parse to numbers
     * first, since as strings "900" sorts after "1000".
     */
    private String applyAmtMax = "";
    private String applyAmtMin = "";

    public LoanApplyInfo(String body) throws JSONException {
        super(body);
        // A null body skips every read, leaving all six fields as empty strings.
        if(body != null){
            homeAddress = getString("home_address");
            corporation = getString("corporation");
            corporationAddress = getString("corporation_address");
            agreementUrl = getString("agreement_url");
            applyAmtMax = getString("apply_amt_max");
            applyAmtMin = getString("apply_amt_min");
        }
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public String getCorporation() {
        return corporation;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public String getApplyAmtMax() {
        return applyAmtMax;
    }

    public String getApplyAmtMin() {
        return applyAmtMin;
    }
}
