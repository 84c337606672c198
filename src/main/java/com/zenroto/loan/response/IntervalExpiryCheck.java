/*
 * Copies the body's "interval_expires" value into a string after ApiResponse parsing, keeping an
 * empty string when no body is given.
 */
package com.zenroto.loan.response;

import cn.a.a.a.net.ApiResponse;
import org.json.JSONException;

public class IntervalExpiryCheck extends ApiResponse {
    private String intervalExpires = "";

    public IntervalExpiryCheck(String body) throws JSONException {
        super(body);
        if(body != null){
            intervalExpires = getString("interval_expires");
        }
    }

    public String getIntervalExpires() {
        return intervalExpires;
    }
}
