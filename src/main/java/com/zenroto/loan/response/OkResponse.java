package com.zenroto.loan.response;

import cn.a.a.a.net.ApiResponse;
import org.json.JSONException;

/**
 * Adds nothing beyond the parsing done in ApiResponse.
 */
public class OkResponse extends ApiResponse {

    public OkResponse(String body) throws JSONException {
        super(body);
    }
}
