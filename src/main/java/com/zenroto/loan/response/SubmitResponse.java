package com.zenroto.loan.response;

import cn.a.a.a.net.ApiResponse;
import org.json.JSONException;

/**
 * Adds no fields; ApiResponse does all the parsing.
 */
public class SubmitResponse extends ApiResponse {

    public SubmitResponse(String body) throws JSONException {
        super(body);
    }
}
