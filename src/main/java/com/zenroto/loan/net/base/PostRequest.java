/*
 * Fixes the HTTP method to POST, so getMethod reports POST for every subclass.
 */
package com.zenroto.loan.net.base;

import cn.a.a.a.net.HttpClientHelper.HttpMethod;

/**
 * 处理 POST 方式请求
 */
public class PostRequest extends BaseRequest {

	public PostRequest(String id, String path) {
		super(id, path);
		setMethod(HttpMethod.POST);
	}
}
