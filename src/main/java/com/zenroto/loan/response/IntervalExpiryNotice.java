/*
 * Holds the "interval_expires" text from a parsed response body unchanged; it stays empty if the
 * constructor receives a null body.
 */
package com.zenroto.loan.response;

import cn.a.a.a.net.ApiResponse;
import org.json.JSONException;

public class IntervalExpiryNotice extends ApiResponse {
    private String intervalExpires = "";

    public IntervalExpiryNotice(String body) throws JSONException {
        super(body);
        if(body != null){
            intervalExpires = getString("interval_expires");
        }
    }

    public String getIntervalExpires() {
        return intervalExpires;
    }
}
