/*
 * Builds a POST that confirms a loan contract. The caller sets the order ID, password, SMS code
 * and ver, and each setter adds one key to the JSON body. Calling a setter twice keeps only the
 * later value in the body.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
 * 合同确认请求
 */
public class ConfirmContractRequest extends PostRequest {

    public ConfirmContractRequest() {
        super("API_ID_REQUEST_CONTRACT_FIRM_INFO", "/api/contractConfirm");
    }

    /**
     * 借款订单ID
     */
    public void setAlterLoanId(String alterLoanId) {
        addParam("alter_loan_id", alterLoanId);
    }

    /**
     * 用户密码
     */
    public void setPassword(String password) {
        addParam("password", password);
    }

    /**
     * 短信验证码
     */
    public void setVerifyCode(String verifyCode) {
        addParam("verify_code", verifyCode);
    }

    /**
     * 数据验证码
     */
    public void setVer(String ver) {
        addParam("ver", ver);
    }
}
