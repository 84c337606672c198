/*
 * Reads a loan's repayment plan: summary amounts and dates as strings, a fee note, and a list of
 * BankInfo built from the "payment_base_info" array. ApiResponse parses the body first; every
 * value is copied as text without conversion, and a null body leaves the strings empty and the
 * list empty.
 */
package com.zenroto.loan.response;

import java.util.ArrayList;
import java.util.List;

import cn.a.a.a.net.ApiResponse;
import com.zenroto.loan.model.BankInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepaymentPlan extends ApiResponse {

    private String loanInfo = "";
    private String repaymentAmountPerMonth = "";
    private String contractDay = "";
    private String loanAmount = "";
    private String loanOutstandingAmount  = "";
    private String repaymentFeeNote  = "";
    private List<BankInfo> paymentBaseInfo  = new ArrayList<>();

    public RepaymentPlan(String body) throws JSONException {
        super(body);
        if(body != null){
            // These keys carry the same "_v" names that LoanStatus reads, so a server change to
            // one of them affects both classes.
            loanInfo = getString("loan_info_v");
            repaymentAmountPerMonth = getString("repayment_amount_permonth_v");
            contractDay = getString("contract_day_v");
            loanAmount = getString("loan_amount_v");
            loanOutstandingAmount = getString("loan_outstanding_amount_v");
            repaymentFeeNote = getString("repayment_fee_note");
            // Each JSON object element becomes one BankInfo in array order; non-object elements
            // are skipped, and a null array leaves the list empty.
            JSONArray array = getJsonArray("payment_base_info");
            if(array != null){
                for(int i = 0; i<array.length(); ++i){
                    JSONObject json = array.optJSONObject(i);
                    if(json != null){
                        paymentBaseInfo.add(new BankInfo(json));
                    }
                }
            }
        }
    }

    public String getRepaymentAmountPerMonth() {
        return repaymentAmountPerMonth;
    }

    public String getContractDay() {
        return contractDay;
    }

    public String getLoanAmount() {
        return loanAmount;
    }

    public String getLoanOutstandingAmount() {
        return loanOutstandingAmount;
    }

    public String getRepaymentFeeNote() {
        return repaymentFeeNote;
    }

    /**
     * Returns the field itself, so callers share and can change the same list.
     */
    public List<BankInfo> getPaymentBaseInfo() {
        return paymentBaseInfo;
    }
}
