/*
 * Builds a POST for the notification list. setLastId adds last_id, and leaving it unset keeps that
 * key out of the body.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
 * 请求消息列表数据
 */
public class MessageListRequest extends PostRequest {

    public MessageListRequest() {
        super("API_ID_REQUEST_MESSAGELIST_INFO", "/api/getNotification");
    }

    /**
     * 最后一次消息Id
     */
    public void setLastId(String lastId) {
        addParam("last_id", lastId);
    }

}
