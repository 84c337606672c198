/*
 * Builds a POST with no parameters to a nonauth path that returns the hotline configuration.
 */
package com.zenroto.loan.net.api;

import com.zenroto.loan.net.base.PostRequest;

/**
 * 请求配置信息数据
  */
public class ConfigRequest extends PostRequest {

    public ConfigRequest() {
        super("API_ID_REQUEST_ADDRESS_INFO", "/api/nonauth/getHotLines");
    }
}
