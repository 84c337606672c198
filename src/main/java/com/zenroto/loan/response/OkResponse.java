package com.zenroto.loan.response;

import cn.common.framework.core.net.response.BaseResponse;
import org.json.JSONException;

/**
 * Adds nothing beyond the parsing done in BaseResponse.
 */
public class OkResponse extends BaseResponse {

    public OkResponse(String body) throws JSONException {
        super(body);
    }
}
