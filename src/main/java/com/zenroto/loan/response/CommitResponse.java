package com.zenroto.loan.response;

import cn.a.a.a.net.ApiResponse;
import org.json.JSONException;

/**
 * No fields of its own; only ApiResponse parsing applies.
 */
public class CommitResponse extends ApiResponse {

    public CommitResponse(String body) throws JSONException {
        super(body);
    }
}
