/*
 * Builds a named location from JSON: "location" is taken as text and then parsed again as an
 * object holding lat and lng.
 */
package com.android.hmkj.entity;

import com.android.hmkj.util.JSONUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Addrssinfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public  String name;//地址名称
	public  Double lng;
	public  Double lat;
	public  String array;
	 public Addrssinfo(JSONObject json){
          name=JSONUtil.getString(json.optString("name"));
          array=JSONUtil.getString(json.optString("location"));
         try {
			JSONObject jsonObject=new JSONObject(array);
			 lat=jsonObject.optDouble("lat");
			 lng=jsonObject.optDouble("lng");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	 }
}
