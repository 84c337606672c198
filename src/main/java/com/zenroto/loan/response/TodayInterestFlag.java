/*
 * Reads "today_interest_flg" from a parsed response body and reports it as a boolean.
 */
package com.zenroto.loan.response;

import cn.a.a.a.net.ApiResponse;
import org.json.JSONException;

public class TodayInterestFlag extends ApiResponse {
    private String todayInterestFlag = "";

    public TodayInterestFlag(String json) throws JSONException {
        super(json);
        if(json != null){
            todayInterestFlag = getString("today_interest_flg");
        }
    }

    /**
     * True only for the exact text "0"; a null body leaves the flag empty, so the result is false,
     * as it is for "1".
     */
    public boolean isTodayInterestFree(){
        return todayInterestFlag.equals("0");
    }
}
