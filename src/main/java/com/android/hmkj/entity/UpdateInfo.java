/*
 * Holds update details parsed from one JSON object; each of the four keys passes through
 * JSONUtil.getString after optString, which yields an empty string for a missing key.
 */
package com.android.hmkj.entity;

import com.android.hmkj.util.JSONUtil;

import org.json.JSONObject;

public class UpdateInfo {
	public String clientDescription;
	public String clientVersion;
	public String downloadURL;
	public String flag;
	public UpdateInfo(JSONObject object){
		this.clientDescription=JSONUtil.getString(object.optString("client_desc"));//更新描述
		this.clientVersion=JSONUtil.getString(object.optString("client_version"));//更新版本
		this.downloadURL=JSONUtil.getString(object.optString("down_url"));//更新地址
		this.flag=JSONUtil.getString(object.optString("flag"));
	}
}
