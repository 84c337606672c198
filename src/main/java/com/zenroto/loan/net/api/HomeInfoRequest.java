/*
 * Builds a POST with no parameters to the unread notification count endpoint; its body is an empty
 * JSON object.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
 * 请求未读消息数量
  */
public class HomeInfoRequest extends PostRequest {

    public HomeInfoRequest() {
        super("API_ID_REQUEST_GET_READ_FLAG_INFO", "/api/getUnreadNotificationCount");
    }
}
