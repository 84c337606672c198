package com.zenroto.loan.push;

/**
 * A push message as the screens show it. Type "1": it is about the application with the id.
 */
public class PushMessageEvent {
    private String message;
    private String type;
    private String applicationId;

    public PushMessageEvent(String message, String type, String applicationId) {
        this.message = message;
        this.type = type;
        this.applicationId = applicationId;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
