/*
 * Builds a POST for the application detail endpoint; setAlterLoanId adds the order ID as
 * alter_loan_id to the JSON body before sending.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
  * 请求申请详情数据
 */
public class ApplicationDetailRequest extends PostRequest {

    public ApplicationDetailRequest() {
        super("API_ID_REQUEST_APPLICATION_DETAIL_INFO", "/api/getAlterLoanDetail");
    }

    /**
     * 借款申请ID(被更改到借款订单)
     */
    public void setAlterLoanId(String alterLoanId) {
        addParam("alter_loan_id", alterLoanId);
    }
}
