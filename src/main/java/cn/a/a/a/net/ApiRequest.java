/*
 * Wraps a locally built outcome, such as a missing-input or no-network case, in the ApiResponse
 * type so it travels the same path as parsed server replies. With no result string, every parsed
 * header field stays empty and isSuccess is false. getErrorMessage returns the message given to
 * the constructor, never a parsed one.
 */
package cn.a.a.a.net;

import java.io.Serializable;

import org.json.JSONException;

import cn.a.a.a.net.ApiResult.ErrorCode;

/**
 * 请求信息
 * 
 */
public class ApiRequest extends ApiResponse implements Serializable {

	private static final long serialVersionUID = -1538172566431707674L;

	/** 错误编号 */
	private ErrorCode errorCode2;

	/** 错误描述 */
	private String errorMessage2;

	/** 数据 */
	private String data;
	private String requestTag;
	private String requestBody;

	public ApiRequest() throws JSONException {
		super(null);
	}

	public ApiRequest(ErrorCode errorCode, String errorMessage, String data)
			throws JSONException {
		super(null);
		this.errorCode2 = errorCode;
		this.errorMessage2 = errorMessage;
		this.data = data;
	}

	public ApiRequest(ErrorCode errorCode, String errorMessage, String data,
			String result) throws JSONException {
		// result is parsed as JSON by ApiResponse, which throws JSONException when the string is
		// not valid JSON.
		super(result);
		this.errorCode2 = errorCode;
		this.errorMessage2 = errorMessage;
		this.data = data;
	}

	public void setRequestTag(String tag) {
		this.requestTag = tag;
	}

	public void setRequestBody(String requestBody) {
		this.requestBody = requestBody;
	}
	
	@Override
	public String getErrorMessage() {
	    return errorMessage2;
    }

	public String getData() {
		return data;
	}
}
