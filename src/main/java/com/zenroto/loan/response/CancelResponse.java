package com.zenroto.loan.response;

import cn.a.a.a.net.ApiResponse;
import org.json.JSONException;

/**
 * No fields of its own; only ApiResponse parsing applies.
 */
public class CancelResponse extends ApiResponse {

    public CancelResponse(String body) throws JSONException {
        super(body);
    }
}
