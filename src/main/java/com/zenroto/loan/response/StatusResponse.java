package com.zenroto.loan.response;

import cn.a.a.a.net.ApiResponse;
import org.json.JSONException;

/**
 * No fields of its own; ApiResponse does all the parsing.
 */
public class StatusResponse extends ApiResponse {

    public StatusResponse(String body) throws JSONException {
        super(body);
    }
}
