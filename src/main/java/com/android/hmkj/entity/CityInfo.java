/*
 * Region entry for a picker, filled from JSON region keys; getPickerViewText supplies cname, the
 * "region_name" value, as the displayed label.
 */
package com.android.hmkj.entity;

import model.IPickerViewData;

import org.json.JSONObject;

public class CityInfo implements IPickerViewData{
	public String cid;
	public String cname;//地区名称
	public String city;
	public String district;
	 public CityInfo(JSONObject json){      
		    cname=json.optString("region_name");
		    cid=json.optString("region_code");
		    city=json.optString("city");
		    district=json.optString("district");
		}
	@Override
	public String getPickerViewText() {
		return  cname;
	}
}
