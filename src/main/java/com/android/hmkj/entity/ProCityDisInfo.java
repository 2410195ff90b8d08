/*
 * Picker entry whose only field, read from the "name" key, is also the text getPickerViewText
 * returns.
 */
package com.android.hmkj.entity;

import model.IPickerViewData;

import org.json.JSONObject;

public class ProCityDisInfo  implements IPickerViewData{
	 public String ProCitydisName ;
	 public ProCityDisInfo(JSONObject object){
		 this.ProCitydisName=object.optString("name");
	 }
	 @Override
		public String getPickerViewText() {
			return ProCitydisName;
		}
}
