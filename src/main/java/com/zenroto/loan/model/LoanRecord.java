/*
 * Holds one message, built either from a JSON object or field by field, and answers two questions
 * from its string flags: whether it is unread and whether it leads to an application.
 */
package com.zenroto.loan.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One message of the message list. Serializable: the detail screen gets it in an intent.
 */
public class LoanRecord implements Serializable {
    private String id = "";
    private String title = "";
    private String description = "";
    private String time = "";
    private String readFlag = "";
    private String applicationId = "";
    private String openFlag = "";

    public LoanRecord(JSONObject json) {
        id = json.optString("id");
        title = json.optString("title");
        description = json.optString("description");
        time = json.optString("time");
        readFlag = json.optString("read_flg");
        // The application id is read from the alter_loan_id key.
        applicationId = json.optString("alter_loan_id");
        openFlag = json.optString("open_flg");
    }

    /**
     * Values are stored as given, so a null stays null instead of becoming "". The flag checks
     * below still work on null because they call equals on the constant.
     */
    public LoanRecord(String id, String title, String description, String time, String readFlag,
                      String applicationId, String openFlag) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.time = time;
        this.readFlag = readFlag;
        this.applicationId = applicationId;
        this.openFlag = openFlag;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getOpenFlag() {
        return openFlag;
    }

    /**
     * Unread: the read flag is not "1".
     */
    public boolean isNew() {
        // Anything other than "1" counts as unread: "0", "" from a missing key, and null all give
        // true.
        return !"1".equals(readFlag);
    }

    /**
     * Open flag "1": the message leads to its application.
     */
    public boolean canOpenApplication() {
        // Only exactly "1" gives true; "0", "" or null give false.
        return "1".equals(openFlag);
    }
}
