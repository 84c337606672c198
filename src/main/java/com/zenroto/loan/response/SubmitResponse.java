package com.zenroto.loan.response;

import cn.common.framework.core.net.response.BaseResponse;
import org.json.JSONException;

/**
 * Adds no fields; BaseResponse does all the parsing.
 */
public class SubmitResponse extends BaseResponse {

    public SubmitResponse(String body) throws JSONException {
        super(body);
    }
}
