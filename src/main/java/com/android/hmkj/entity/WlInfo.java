/*
 * Tracking step parsed from JSON, keeping "AcceptStation" and "AcceptTime" as string fields of the
 * same name.
 */
package com.android.hmkj.entity;

import org.json.JSONObject;

public class WlInfo {
	public String AcceptStation ;
	public String AcceptTime;
	public WlInfo(JSONObject object){
		this.AcceptStation=object.optString("AcceptStation");
		this.AcceptTime=object.optString("AcceptTime");
	}
}
