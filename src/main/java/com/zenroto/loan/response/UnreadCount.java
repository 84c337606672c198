/*
 * Exposes the "unread_count" value of a parsed response body as a string.
 */
package com.zenroto.loan.response;

import cn.a.a.a.net.ApiResponse;
import org.json.JSONException;

public class UnreadCount extends ApiResponse {
    private String unreadCount = "";

    public UnreadCount(String body) throws JSONException {
        super(body);
        if(body != null){
            unreadCount = getString("unread_count");
        }
    }

    /**
     * The count stays text; callers parse it, and get "" when the body was null.
     */
    public String getUnreadCount() {
        return unreadCount;
    }


}
