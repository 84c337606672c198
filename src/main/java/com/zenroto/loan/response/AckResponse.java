package com.zenroto.loan.response;

import cn.a.a.a.net.ApiResponse;
import org.json.JSONException;

/**
 * Adds nothing to ApiResponse, which does the parsing.
 */
public class AckResponse extends ApiResponse {

    public AckResponse(String body) throws JSONException {
        super(body);
    }

}
