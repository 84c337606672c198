/*
 * Gathers a loan account summary from one response body: bank and repayment details, amounts,
 * status text and flags, read mostly from keys ending in "_v", plus a nested "the_last_alter_loan"
 * object whose entries fill the last* fields. ApiResponse parses the body first; top-level keys go
 * through its getString, and nested keys go through JSONObject.optString. Two flags are exposed as
 * booleans that test for the exact string "1".
 */
package com.zenroto.loan.response;

import org.json.JSONException;
import org.json.JSONObject;

import cn.a.a.a.net.ApiResponse;

public class LoanStatus extends ApiResponse {
    /**
     * Top-level values; each keeps its empty-string default when the body is null.
     */
    private String bankName = "";
    private String bankAccountCode = "";
    private String nextRepaymentDay = "";
    private String emptyFieldA = "";
    private String loanInfo = "";
    private String contractDay = "";
    private String loanAmount = "";
    private String loanOutstandingAmount = "";
    private String loanOutstandingAmountInfo = "";
    private String repaymentAmountPerMonth = "";
    private String emptyFieldB = "";
    private String repaymentOnlineFlag = "";
    private String changeLoanStatus = "";
    private String baseDateInfo = "";
    private String loanStatus = "";
    private String areaHotLine = "";

    /**
     * Values from the nested last-loan object; they stay empty when the body is null or that
     * object is not obtained.
     */
    private String lastLoanId = "";
    private String lastApplyAmt = "";
    private String lastAddAmt = "";
    private String lastLoanBalance = "";
    private String lastTodayInterest = "";
    private String lastActualLoanAmt = "";
    private String lastRepaymentTerm = "";
    private String lastPerRepaymentAmt = "";
    private String lastPaymentDate = "";
    private String lastAppCtrlStatus = "";
    private String lastDesForApp = "";
    private String lastColorForApp = "";
    private String lastNeedCreditAuth = "";

    public LoanStatus(String json) throws JSONException {
        super(json);
        if (json != null) {
            bankName = getString("bank_name_v");
            bankAccountCode = getString("bank_account_code_v");
            nextRepaymentDay = getString("next_repayment_day_v");
            emptyFieldA = getString("");
            loanInfo = getString("loan_info_v");
            contractDay = getString("contract_day_v");
            loanAmount = getString("loan_amount_v");
            loanOutstandingAmount = getString("loan_outstanding_amount_v");
            loanOutstandingAmountInfo = getString("loan_outstanding_amount_info_v");
            repaymentAmountPerMonth = getString("repayment_amount_permonth_v");
            emptyFieldB = getString("");
            repaymentOnlineFlag = getString("repayment_online_flg_v");
            changeLoanStatus = getString("change_loan_status_v");
            baseDateInfo = getString("base_date_info_v");
            loanStatus = getString("loan_status_v");
            areaHotLine = getString("area_hot_line_v");

            // Last alterable loan record
            JSONObject lastLoan = getJsonObject("the_last_alter_loan");
            // Only a non-null object is read; when getJsonObject yields null, the last* fields
            // keep their empty defaults instead of causing a failure.
            if(lastLoan != null) {
                // optString gives an empty string for an absent key and the text form of a number,
                // so {"id": 42} yields "42" and a missing "id" yields "".
                lastLoanId = lastLoan.optString("id");
                lastApplyAmt = lastLoan.optString("apply_amt");
                lastAddAmt = lastLoan.optString("add_amt");
                lastLoanBalance = lastLoan.optString("loan_balance");
                lastTodayInterest = lastLoan.optString("today_interest");
                lastActualLoanAmt = lastLoan.optString("actual_loan_amt");
                lastRepaymentTerm = lastLoan.optString("repayment_term");
                lastPerRepaymentAmt= lastLoan.optString("per_repayment_amt");
                lastPaymentDate= lastLoan.optString("payment_date");
                lastAppCtrlStatus = lastLoan.optString("app_ctrl_status");
                lastDesForApp = lastLoan.optString("des_for_app");
                lastColorForApp = lastLoan.optString("color_for_app");
                lastNeedCreditAuth = lastLoan.optString("need_credit_auth");
            }
        }
    }

    /**
     * Id from the nested object, empty when that object was null.
     */
    public String getLastLoanId(){
        return lastLoanId;
    }

    public String getLastDesForApp() {
        return lastDesForApp;
    }

    public String getLastColorForApp() {
        return lastColorForApp;
    }

    /**
     * Top-level getters return the stored strings unchanged.
     */
    public String getBankName() {
        return bankName;
    }

    public String getBankAccountCode() {
        return bankAccountCode;
    }

    public String getNextRepaymentDay() {
        return nextRepaymentDay;
    }

    public String getLoanInfo() {
        return loanInfo;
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

    public String getLoanOutstandingAmountInfo() {
        return loanOutstandingAmountInfo;
    }

    public String getRepaymentAmountPerMonth() {
        return repaymentAmountPerMonth;
    }

    /**
     * True only for the exact text "1"; "0", "", " 1" or "true" all give false, as does a null
     * body, where the field kept its default.
     */
    public boolean isRepaymentOnline() {
        return repaymentOnlineFlag.equals("1");
    }

    /**
     * Same exact-match rule as isRepaymentOnline, applied to the change_loan_status_v value.
     */
    public boolean isChangeLoanStatus() {
        return changeLoanStatus.equals("1");
    }

    public String getBaseDateInfo() {
        return baseDateInfo;
    }

    public String getLoanStatus() {
        return loanStatus;
    }

    public String getAreaHotLine() {
        return areaHotLine;
    }

    /**
     * Raw need_credit_auth text from the nested object; unlike the two flags above, it is not
     * turned into a boolean.
     */
    public String getLastNeedCreditAuth() {
        return lastNeedCreditAuth;
    }
}
