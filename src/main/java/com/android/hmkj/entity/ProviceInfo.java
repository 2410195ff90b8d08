/*
 * Province picker entry read from "provinceName" and "provinceId"; the picker displays
 * provinceName, and absent keys give empty strings rather than null.
 */
package com.android.hmkj.entity;

import model.IPickerViewData;

import org.json.JSONObject;

public class ProviceInfo  implements IPickerViewData {
	public String  provinceName;
	public String provinceId;
	public ProviceInfo(JSONObject object){
		this.provinceName=object.optString("provinceName");
		this.provinceId=object.optString("provinceId");
	}
	@Override
	public String getPickerViewText() {
		return provinceName;
	}
}
