package com.zenroto.loan.model;

import org.json.JSONObject;

/**
 * One entry of the "hotlines" list: an area's name, its short code and its hotline.
 */
public class AddressItem {
    private String name = "";
    private String code = "";
    private String phone = "";

    public AddressItem(JSONObject json) {
        name = json.optString("area_name");
        code = json.optString("area_short_code");
        phone = json.optString("hot_line");
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getPhone() {
        return phone;
    }
}
