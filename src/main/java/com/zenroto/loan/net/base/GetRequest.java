/*
 * Fixes the HTTP method to GET after BaseRequest has set up an empty parameter body.
 */
package com.zenroto.loan.net.base;

import cn.a.a.a.net.HttpClientHelper.HttpMethod;

/**
 * 处理 GET 方式请求
 */
public class GetRequest extends BaseRequest {

	public GetRequest(String id, String path) {
		super(id, path);
		setMethod(HttpMethod.GET);
	}
}
