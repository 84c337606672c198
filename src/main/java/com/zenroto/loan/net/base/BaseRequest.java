/*
 * Holds one API call: an ID, a path, an HTTP method and parameters, all exposed to the HTTP layer
 * through RequestParams. Subclasses fix the ID and path in their constructors and call addParam
 * from their setters. getBody then serializes every added pair as one JSON object. The access
 * token is looked up at each getToken call, through the context captured at construction.
 */
package com.zenroto.loan.net.base;

import android.content.Context;

import cn.a.a.a.net.HttpClientHelper.HttpMethod;
import cn.a.a.a.net.RequestParams;
import cn.a.a.a.util.ContextHolder;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.zenroto.loan.storage.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class BaseRequest implements RequestParams {

	protected String apiId = "";
	protected String path = "";
	protected HttpMethod method = HttpMethod.GET;
	private JSONObject jsonBody;
	private List<NameValuePair> formParams;
	private boolean signed;
	private List<NameValuePair> urlParams;
	private boolean encrypted;

    private Context context;

	/**
	 * Captures the context from ContextHolder once, here, so getToken later uses whatever context
	 * the holder returned at the moment this request was built.
	 */
	public BaseRequest(String id, String path) {
		signed = false;
        encrypted = false;
		jsonBody = new JSONObject();
		formParams = new ArrayList<NameValuePair>();
		urlParams = new ArrayList<NameValuePair>();
		this.apiId = id;
		this.path = path;

        context = ContextHolder.getContext();
	}

	@Override
	public String getUrl() {
		StringBuilder url = new StringBuilder();
		url.append("loans.example");
		url.append(path);

		url.append("?");

		String format = URLEncodedUtils.format(urlParams, "UTF-8");
		url.append(format);

		String urlStr = "https" + "://" + url.toString();
		return urlStr;
	}

	protected void setMethod(HttpMethod method) {
		this.method = method;
	}

	/**
	 * Each pair goes into both formParams and jsonBody. A repeated key appears twice in
	 * formParams, but the JSON body keeps only the last value.
	 */
	protected void addParam(final String key, final String value) {

		BasicNameValuePair param = new BasicNameValuePair(key, value);
		formParams.add(param);
		try {
			jsonBody.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public List<NameValuePair> getParams() {
		return null;
	}

	@Override
	public String getPrompt() {
		return apiId;
	}

	@Override
	public String getBody() {
		return jsonBody.toString();
	}

	@Override
	public boolean isSilent() {
		return signed;
	}

	@Override
	public HttpMethod getMethod() {
		return method;
	}

    @Override
    public String getToken() {
        return SessionManager.getInstance(context).getAccessToken();
    }
}
