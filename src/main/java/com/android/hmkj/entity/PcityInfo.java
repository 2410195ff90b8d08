/*
 * City picker entry parsed from JSON; getPickerViewText returns cityName as the displayed text,
 * and cityId is kept alongside it.
 */
package com.android.hmkj.entity;

import model.IPickerViewData;

import org.json.JSONObject;

public class PcityInfo implements IPickerViewData{
 public String cityId;
 public String cityName ;
 public PcityInfo(JSONObject object){
	 this.cityId=object.optString("cityId");
	 this.cityName=object.optString("cityName");
 } 
 @Override
	public String getPickerViewText() {
		return cityName;
	}
}
