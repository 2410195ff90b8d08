/*
 * Mode option holding modeId and modeName, copied from the JSON keys of the same names.
 */
package com.android.hmkj.entity;

import org.json.JSONObject;

public class Modeinfo {
	public String modeId;
	public String modeName;
	 public Modeinfo(JSONObject json){      
		    modeName=json.optString("modeName");
		    modeId=json.optString("modeId");
		}
}
