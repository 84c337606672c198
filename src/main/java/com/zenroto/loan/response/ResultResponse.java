package com.zenroto.loan.response;

import cn.a.a.a.net.ApiResponse;
import org.json.JSONException;

/**
 * Adds no fields; ApiResponse does all the parsing.
 */
public class ResultResponse extends ApiResponse {

    public ResultResponse(String body) throws JSONException {
        super(body);
    }
}
