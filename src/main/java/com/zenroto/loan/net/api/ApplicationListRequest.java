/*
 * Builds a POST for the application list endpoint. The two setters add last_apply_time and last_id
 * to the body, and a setter that is never called leaves its key out.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
 * 请求申请列表数据
  */
public class ApplicationListRequest extends PostRequest {

    public ApplicationListRequest() {
        super("API_ID_REQUEST_APPLICATION_LIST_INFO", "/api/getAlterLoanList");
    }

    /**
     * 最后一次借款申请时间
     */
    public void setLastApplyTime(String lastApplyTime) {
        addParam("last_apply_time", lastApplyTime);
    }

    /**
     * 最后一次借款申请Id
     */
    public void setLastId(String lastId) {
        addParam("last_id", lastId);
    }

}
