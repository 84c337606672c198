package com.zenroto.loan.response;

import java.util.ArrayList;
import java.util.List;

import cn.a.a.a.net.ApiResponse;
import org.json.JSONException;

/**
 * The repayment term range: every period from "min_term" to "max_term", as strings. The list is
 * empty when the body is null or the range is missing.
 */
public class PeriodListEvent extends ApiResponse {
    private List<String> periods = new ArrayList<>();

    public PeriodListEvent(String body) throws JSONException {
        super(body);
        if(body != null){
            try {
                int max = Integer.parseInt(getString("max_term"));
                for(int term = Integer.parseInt(getString("min_term")); term <= max; ++term){
                    periods.add(String.valueOf(term));
                }
            } catch (NumberFormatException e) {
                periods.clear();
            }
        }
    }

    public List<String> getPeriods() {
        return periods;
    }
}
