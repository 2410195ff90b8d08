/*
 * Picker entry that takes its single label from the JSON "name" key and returns it as the picker
 * text.
 */
package com.android.hmkj.entity;

import model.IPickerViewData;

import org.json.JSONObject;

public class ProCityInfo  implements IPickerViewData{
	 public String ProCityName ;
	 public ProCityInfo(JSONObject object){
		 this.ProCityName=object.optString("name");
	 }
	 @Override
		public String getPickerViewText() {
			return ProCityName;
		}
}
