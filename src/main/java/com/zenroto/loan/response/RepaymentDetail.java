/*
 * Reads today's interest and a fee note as strings, then turns each JSON object in the
 * "payment_base_info" array into a BankInfo, in array order. ApiResponse parses the body first; a
 * null body leaves the strings empty and the list empty.
 */
package com.zenroto.loan.response;

import java.util.ArrayList;
import java.util.List;

import cn.a.a.a.net.ApiResponse;
import com.zenroto.loan.model.BankInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepaymentDetail extends ApiResponse {
    private String repaymentFeeNote = "";
    private String todayInterest = "";
    private List<BankInfo> paymentBaseInfo = new ArrayList<>();

    public RepaymentDetail(String body) throws JSONException {
        super(body);
        if(body != null){
            todayInterest = getString("today_interest");
            repaymentFeeNote = getString("repayment_fee_note");
            // A null array adds nothing, and non-object elements are skipped, so the list length
            // can be less than the array length.
            JSONArray array = getJsonArray("payment_base_info");
            if(array != null){
                for(int i = 0 ; i < array.length(); ++i){
                    JSONObject json = array.optJSONObject(i);
                    if(json != null) {
                        paymentBaseInfo.add(new BankInfo(json));
                    }
                }
            }
        }
    }

    public String getRepaymentFeeNote() {
        return repaymentFeeNote;
    }

    public String getTodayInterest() {
        return todayInterest;
    }

    /**
     * Returns the field itself, so callers see and can change the same list.
     */
    public List<BankInfo> getPaymentBaseInfo() {
        return paymentBaseInfo;
    }
}
