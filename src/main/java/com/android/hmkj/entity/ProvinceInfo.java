/*
 * Province picker entry that reads only the "name" key, which getPickerViewText returns as its
 * display text.
 */
package com.android.hmkj.entity;

import model.IPickerViewData;

import org.json.JSONObject;

public class ProvinceInfo  implements IPickerViewData{
  public String provinceName;
  public ProvinceInfo(JSONObject object){
	  this.provinceName=object.optString("name");
  }
	@Override
	public String getPickerViewText() {
		return provinceName;
	}
}
