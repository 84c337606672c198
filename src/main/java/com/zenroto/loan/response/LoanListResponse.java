/*
 * Parses a page of loan records: the "current_page" value is kept as a string, and each JSON
 * object in the "data" array becomes a LoanRecord, in array order.
 */
package com.zenroto.loan.response;

import java.util.ArrayList;
import java.util.List;

import cn.a.a.a.net.ApiResponse;
import com.zenroto.loan.model.LoanRecord;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoanListResponse extends ApiResponse {
    private List<LoanRecord> loanList = new ArrayList<>();
    private String currentPage = "";

    public LoanListResponse(String body) throws JSONException {
        super(body);
        if(body != null){
            currentPage = getString("current_page");
            JSONArray array = getJsonArray("data");
            if(array != null){
                for(int i = 0; i < array.length(); ++i){
                    JSONObject json = array.optJSONObject(i);
                    // Elements that are not objects are skipped, so the list can be shorter than
                    // the array; with no array the list stays empty.
                    if(json != null) {
                        loanList.add(new LoanRecord(json));
                    }
                }
            }
        }
    }

    public List<LoanRecord> getLoanList() {
        return loanList;
    }
}
