/*
 * Holds user and device identity as a JSON object. Each setter writes its value straight into that
 * object, and only the user id is also kept in a field for getUserId. getJson hands out the live
 * object, so later setter calls show through it.
 */
package com.quavador.cloudparams;

import com.quavador.JsonUtils;

import org.json.JSONObject;

/**
 * 云端服务，用户信息类
 *
 */
public final class UserInfo {
	
	private String userId;
	private JSONObject json = new JSONObject();

	public final String getUserId() {
		return userId;
	}
	
	public final void setUserId(String userId) {
		this.userId = userId;
		JsonUtils.put(json, "userId", userId);
	}
	
	public final void setDeviceInfo(JSONObject deviceInfo) {
		JsonUtils.put(json, "deviceInfo", deviceInfo);
	}
	
	public final JSONObject getJson() {
		return json;
	}

	public final void setDeviceId(String deviceId) {
		JsonUtils.put(json, "deviceId", deviceId);
	}

	@Override
	public final String toString(){
		return json.toString();
	}
	
}
