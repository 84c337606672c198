/*
 * Lets ApiResponse parse the body, then, when the body is non-null, stores one looked-up string in
 * a private field.
 */
package com.zenroto.loan.response;

import cn.a.a.a.net.ApiResponse;
import org.json.JSONException;

public class NullFieldResponse extends ApiResponse{
    private String value = "";
    private String altValue = "";

    public NullFieldResponse(String json) throws JSONException {
        super(json);
        if(json != null){
            value = getString("");
        }
    }
}
