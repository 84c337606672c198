/*
 * Parses a JSON server reply into error and success fields plus common_header values. It keeps the
 * whole object for subclass lookups only when error_code is "0000". checkUpdate reads those header
 * values to decide whether an app update is forced, optional or not needed.
 */
package cn.a.a.a.net;

import android.content.Context;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.talrolor.framework.core.net.update.UpdateChecker;

/**
 * Api响应内容
 * 
 *
 */
public class ApiResponse {
	
	
	public static enum UpdateType{
		ForceUpdate("2"),OptionUpdate("1"),DoNotNeedUpdate("0");
		String value;
		UpdateType(String value){
			this.value = value;
		}
		
		public String getValue(){
			return value;
		}
	}
	
	/**
	 * The checks run in this order: a null response, a "0" flag, a blank link, then "2" for a
	 * forced update. "1" gives OptionUpdate only when onlyWifi is set and UpdateChecker.check
	 * returns true. Example: flag "2" with an empty link gives DoNotNeedUpdate, and flag "1" with
	 * onlyWifi false also gives DoNotNeedUpdate.
	 */
	public static UpdateType checkUpdate(ApiResponse apiResponse,Context context,boolean onlyWifi){
		if(apiResponse == null){
			return UpdateType.DoNotNeedUpdate;
		}
		String forceUpdateAndroid = apiResponse.getForceUpdateAndroid();
		if(UpdateType.DoNotNeedUpdate.getValue().equals(forceUpdateAndroid)){
			return UpdateType.DoNotNeedUpdate;
		}
		String link_android = apiResponse.getLinkAndroid();
		if(StringUtils.isBlank(link_android)){
			return UpdateType.DoNotNeedUpdate;
		}
		
		if(UpdateType.ForceUpdate.getValue().equals(forceUpdateAndroid)){
			return UpdateType.ForceUpdate;
		}
		
		if(onlyWifi){
			String extraInfo = apiResponse.getExtraInfo();
			boolean isWifi = UpdateChecker.getInstance(context).check(extraInfo);
			if(isWifi && UpdateType.OptionUpdate.getValue().equals(forceUpdateAndroid)){
				return UpdateType.OptionUpdate;
			}
		}
		return UpdateType.DoNotNeedUpdate;
	}

	private JSONObject json;
	private String token = "";
	private String forceUpdateAndroid = "";
	private String linkAndroid = "";
	private String extraInfo = "";
	private String errorCode = "";
	private String errorMessage = "";
	private String successMessage = "";
	
	/**
	 * A null or empty result skips parsing, which leaves every string field "" and json null, so
	 * isSuccess is false. optString gives "" for a missing key.
	 */
	public ApiResponse(String result) throws JSONException {
		if(result != null && result.length()!=0){
			JSONObject jsonObject = new JSONObject(result);
			errorCode = jsonObject.optString("error_code");
			errorMessage = jsonObject.optString("error_message");
			successMessage = jsonObject.optString("success_message");
			JSONObject commonHeadJson = jsonObject.optJSONObject("common_header");
			token = commonHeadJson.optString("token");
			linkAndroid = commonHeadJson.optString("link_android");
			forceUpdateAndroid = commonHeadJson.optString("force_update_android");
			// Only successful replies keep json, so getString, getJsonObject and getJsonArray
			// return null for failed replies and for empty results.
			if(isSuccess()){
				json = new JSONObject(result);
			}
		}
	}
	
	public String getForceUpdateAndroid() {
		return forceUpdateAndroid;
	}

	protected String getString(String key) {
		if (json == null)
			return null;
		return json.optString(key);
	}
	
	public String getLinkAndroid() {
		return linkAndroid;
	}
	
	protected JSONObject getJsonObject(String key) {
		if (json == null)
			return null;
		return json.optJSONObject(key);
	}
	
	public String getExtraInfo() {
		return extraInfo;
	}
	
	protected JSONArray getJsonArray(String key) {
		if (json == null)
			return null;
		return json.optJSONArray(key);
	}
	
	public String getToken() {
		return token;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getSuccessMessage() {
		return successMessage;
	}

	/**
	 * The code is compared with the literal "0000"; any other code, including "", counts as
	 * failure.
	 */
	public boolean isSuccess(){
		if("0000".equals(this.errorCode)){
			return true;
		}
		return false;
	}
}
