/*
 * Describes one request: the URL, method, body or URL params, the token, a prompt string carried
 * into the result's data, and a silent flag.
 */
package cn.a.a.a.net;

import java.util.List;

import org.apache.http.NameValuePair;

public interface RequestParams {
	public String getUrl();
	
	public List<NameValuePair> getParams();
	
	public String getPrompt();
	
	public String getBody();
	
	public boolean isSilent();
	
	public HttpClientHelper.HttpMethod getMethod();
	
	public String getToken();
}
