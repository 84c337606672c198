package com.zenroto.loan.response;

import cn.common.framework.core.net.response.BaseResponse;
import org.json.JSONException;

/**
 * No fields of its own; only BaseResponse parsing applies.
 */
public class CommitResponse extends BaseResponse {

    public CommitResponse(String body) throws JSONException {
        super(body);
    }
}
