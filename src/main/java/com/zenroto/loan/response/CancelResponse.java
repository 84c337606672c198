package com.zenroto.loan.response;

import cn.common.framework.core.net.response.BaseResponse;
import org.json.JSONException;

/**
 * No fields of its own; only BaseResponse parsing applies.
 */
public class CancelResponse extends BaseResponse {

    public CancelResponse(String body) throws JSONException {
        super(body);
    }
}
