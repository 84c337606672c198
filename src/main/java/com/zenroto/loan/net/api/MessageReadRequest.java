/*
 * Builds a POST that changes a notification's read status, naming the notification by the ID that
 * setNotificationId sends as notification_id.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
 * 通知阅读状态变更请求
 */
public class MessageReadRequest extends PostRequest {

    public MessageReadRequest() {
        super("API_ID_REQUEST_MESSAGE_READ_INFO", "/api/notificationRead");
    }

    /**
     *  消息通知Id
     */
    public void setNotificationId(String notificationId) {
        addParam("notification_id", notificationId);
    }
}
