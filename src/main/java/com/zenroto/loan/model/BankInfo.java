/*
 * Holds one payment method parsed from a JSON object, with every field a non-null string.
 * optString gives "" for a missing key, and the no-argument constructor leaves every field "".
 */
package com.zenroto.loan.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A payment method from "payment_base_info". Serializable: screens pass it on in an intent.
 */
public class BankInfo implements Serializable {
    private String paymentId = "";
    private String name = "";
    private String logoUrl = "";
    private String description = "";
    private String ruleUrl = "";

    public BankInfo() {
    }

    public BankInfo(JSONObject json) {
        // The id is read from the payment_type key, not from an id key.
        paymentId = json.optString("payment_type");
        name = json.optString("payment_name");
        logoUrl = json.optString("logo_url");
        description = json.optString("description");
        ruleUrl = json.optString("rule_url");
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getRuleUrl() {
        return ruleUrl;
    }
}
