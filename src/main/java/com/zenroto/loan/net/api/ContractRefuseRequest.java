/*
 * Builds a POST that refuses a loan contract. It sends the order ID as alter_loan_id together with
 * ver, and unlike the confirm request it carries no password or SMS code.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
  * 合同拒绝请求
 */
public class ContractRefuseRequest extends PostRequest {

    public ContractRefuseRequest() {
        super("API_ID_REQUEST_CONTRACT_REFUSE_INFO", "/api/contractRefuse");
    }

    /**
     * 借款订单ID
     */
    public void setAlterLoanId(String alterLoanId) {
        addParam("alter_loan_id", alterLoanId);
    }

    /**
     * 数据验证码
     */
    public void setVer(String ver) {
        addParam("ver", ver);
    }
}
