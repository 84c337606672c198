/*
 * Flattens one loan's detail response into string fields: amounts, repayment terms, contract and
 * plan flags, status and display hints, plus suggested terms. The constructor lets ApiResponse
 * parse the body first, then copies each value by its snake_case key; nothing is converted or
 * validated, so each getter hands back the server's text as stored. A null body skips the copying
 * and leaves every field at its empty-string default.
 */
package com.zenroto.loan.response;

import cn.a.a.a.net.ApiResponse;
import org.json.JSONException;

public class LoanDetail extends ApiResponse {
    /**
     * Amounts are kept as text, not numbers, so whatever format the server sends passes through
     * unchanged; any arithmetic needs a parse step in the caller.
     */
    private String applyAmt = "";
    private String addAmt = "";
    private String loanBalance = "";
    private String todayInterest = "";
    private String unusedValue = "";
    private String actualLoanAmt = "";
    private String repaymentTerm = "";
    private String perRepaymentAmt = "";
    /**
     * Flag and status fields are stored raw; unlike LoanStatus, this class offers no boolean
     * helpers, so callers compare the strings themselves.
     */
    private String contractFlg = "";
    private String repaymentPlanFlg = "";
    private String paymentDate = "";
    private String refuseReason = "";
    private String appCtrlStatus = "";
    private String ver = "";
    private String message = "";
    private String desForApp = "";
    private String colorForApp = "";
    private String contractAmt = "";
    private String contractServiceFee = "";
    private String suggestRepaymentTerm = "";
    private String suggestPerRepaymentAmt = "";
    private String contractMessage = "";
    private String contractSpecificationId = "";
    private String loanDiscountShow = "";

    public LoanDetail(String body) throws JSONException {
        super(body);
        // The reads below do not depend on one another, so their order does not matter; adding a
        // field means a declaration, a key read here, and a getter.
        if(body != null){
            applyAmt = getString("apply_amt");
            addAmt = getString("add_amt");
            loanBalance = getString("loan_balance");
            todayInterest = getString("today_interest");
            unusedValue = getString("");
            actualLoanAmt = getString("actual_loan_amt");
            repaymentTerm = getString("repayment_term");
            perRepaymentAmt = getString("per_repayment_amt");
            paymentDate = getString("payment_date");
            refuseReason = getString("refuse_reason");
            appCtrlStatus = getString("app_ctrl_status");
            contractFlg = getString("contract_flg");
            repaymentPlanFlg = getString("repayment_plan_flg");
            ver = getString("ver");
            message = getString("message");
            desForApp = getString("des_for_app");
            colorForApp = getString("color_for_app");
            contractAmt = getString("contract_amt");
            contractServiceFee = getString("contract_service_fee");
            suggestRepaymentTerm = getString("suggest_repayment_term");
            suggestPerRepaymentAmt = getString("suggest_per_repayment_amt");
            contractMessage = getString("contract_message");
            contractSpecificationId = getString("contract_specification_id");
            loanDiscountShow = getString("loan_discount_show");
        }
    }

    /**
     * Getters return the stored strings directly; a field whose key is never read would still
     * answer with the empty string it was declared with.
     */
    public String getContractSpecificationId() {
        return contractSpecificationId;
    }

    public String getLoanDiscountShow() {
        return loanDiscountShow;
    }

    public String getAddAmt() {
        return addAmt;
    }

    public String getLoanBalance() {
        return loanBalance;
    }

    public String getTodayInterest() {
        return todayInterest;
    }

    public String getRepaymentTerm() {
        return repaymentTerm;
    }

    public String getPerRepaymentAmt() {
        return perRepaymentAmt;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public String getContractFlg() {
        return contractFlg;
    }

    public String getRepaymentPlanFlg() {
        return repaymentPlanFlg;
    }

    public String getAppCtrlStatus() {
        return appCtrlStatus;
    }

    public String getVer() {
        return ver;
    }

    public String getMessage() {
        return message;
    }

    public String getDesForApp() {
        return desForApp;
    }

    public String getColorForApp() {
        return colorForApp;
    }

    public String getContractAmt() {
        return contractAmt;
    }

    public String getContractServiceFee() {
        return contractServiceFee;
    }

    /**
     * The suggested term and per-payment amount come from keys separate from repayment_term and
     * per_repayment_amt, so the two pairs can hold different values in one response.
     */
    public String getSuggestRepaymentTerm() {
        return suggestRepaymentTerm;
    }

    public String getSuggestPerRepaymentAmt() {
        return suggestPerRepaymentAmt;
    }

    public String getContractMessage() {
        return contractMessage;
    }
}
