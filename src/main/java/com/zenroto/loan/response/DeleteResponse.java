package com.zenroto.loan.response;

import cn.common.framework.core.net.response.BaseResponse;
import org.json.JSONException;

/**
 * Adds nothing to BaseResponse, which does the parsing.
 */
public class DeleteResponse extends BaseResponse {

    public DeleteResponse(String body) throws JSONException {
        super(body);
    }
}
