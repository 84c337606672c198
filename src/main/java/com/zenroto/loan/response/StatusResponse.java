package com.zenroto.loan.response;

import cn.common.framework.core.net.response.BaseResponse;
import org.json.JSONException;

/**
 * No fields of its own; BaseResponse does all the parsing.
 */
public class StatusResponse extends BaseResponse {

    public StatusResponse(String body) throws JSONException {
        super(body);
    }
}
