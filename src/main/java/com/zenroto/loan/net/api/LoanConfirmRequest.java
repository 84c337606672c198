/*
 * Builds the POST that submits a loan application. Amount fields are sent as the caller's strings
 * with no parsing. The five consent setters each turn a boolean into the string 1 or 0, so once a
 * setter runs, the body holds a text flag rather than a JSON boolean. If a setter is never called,
 * its key is absent from the body rather than sent as 0.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
 * 提交借款申请
 */
public class LoanConfirmRequest extends PostRequest {

    public LoanConfirmRequest() {
        super("API_ID_REQUEST_CONFIRM_PASS_INFO", "/api/applyAlterLoan");
    }

    /**
     * 用户密码
     */
    public void setPassword(String password) {
        addParam("password", password);
    }

    /**
     * 居住地址同意
     *
     * @param isSelected true:1;false:0;
     */
    public void setHomeAddressCheck(boolean isSelected) {
        // For example, setHomeAddressCheck(true) puts home_address_check with the value "1" into
        // the body, and false puts "0".
        if (isSelected) {
            addParam("home_address_check", "1");
        } else {
            addParam("home_address_check", "0");
        }
    }

    /**
     * 短信验证码
     */
    public void setVerifyCode(String verifyCode) {
        addParam("verify_code", verifyCode);
    }

    /**
     * 借款人所在公司和借款人同意
     *
     * @param isSelected true:1;false:0;
     */
    public void setCorporationCheck(boolean isSelected) {
        // Uses the same 1/0 mapping as the other consent flags; a second call replaces the earlier
        // value in the JSON body.
        if (isSelected) {
            addParam("corporation_check", "1");
        } else {
            addParam("corporation_check", "0");
        }
    }

    /**
     * 借款金额
     */
    public void setApplyAmt(String applyAmt) {
        // The amount is sent as given, so a value such as 10000 stays the string 10000, with no
        // sign or format check here.
        addParam("apply_amt", applyAmt);
    }

    /**
     * 公司地址同意
     *
     * @param isSelected true:1;false:0;
     */
    public void setCorporationAddressCheck(boolean isSelected) {
        if (isSelected) {
            addParam("corporation_address_check", "1");
        } else {
            addParam("corporation_address_check", "0");
        }
    }

    /**
     * 其他金融借款金额
     */
    public void setOtherLoanAmt(String otherLoanAmt) {
        addParam("other_loan_amt", otherLoanAmt);
    }

    /**
     * 户籍地同意
     *
     * @param isSelected true:1;false:0;
     */
    public void setRegisterCheck(boolean isSelected) {
        if (isSelected) {
            addParam("register_check", "1");
        } else {
            addParam("register_check", "0");
        }
    }

    /**
     * 信用卡套现借款金额
     */
    public void setCreditCardCashingLoanAmt(String creditCardCashingLoanAmt) {
        addParam("credit_card_cashing_loan_amt", creditCardCashingLoanAmt);
    }

    /**
     * 借款协议同意
     *
     * @param isSelected true:1;false:0;
     */
    public void setAgreementCheck(boolean isSelected) {
        if (isSelected) {
            addParam("agreement_check", "1");
        } else {
            addParam("agreement_check", "0");
        }
    }

    /**
     * 信用卡套现月还款额
     */
    public void setCreditCardCashingPerRepaymentAmt(String creditCardCashingPerRepaymentAmt) {
        // The two credit card cashing keys are independent; setting one never fills in the other.
        addParam("credit_card_cashing_per_repayment_amt", creditCardCashingPerRepaymentAmt);
    }

    /**
     * 其他金融借款月还款额
     */
    public void setOtherLoanPerRepaymentAmt(String otherLoanPerRepaymentAmt) {
        addParam("other_loan_per_repayment_amt", otherLoanPerRepaymentAmt);
    }
}
