package com.zenroto.loan.model;

import org.json.JSONObject;

/**
 * One top-up application in the records list.
 */
public class Product {
    private String id = "";
    private String number = "";
    private String time = "";
    private String resultColor = "";
    private String resultText = "";

    public Product(JSONObject json) {
        id = json.optString("id");
        number = json.optString("apply_no");
        time = json.optString("apply_time");
        resultColor = json.optString("color_for_app");
        resultText = json.optString("des_for_app");
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    /**
     * The apply time; the next page is asked for after the last row's id and time.
     */
    public String getTime() {
        return time;
    }

    /**
     * A colour Color.parseColor reads, e.g. "#FF8800".
     */
    public String getResultColor() {
        return resultColor;
    }

    public String getResultText() {
        return resultText;
    }
}
