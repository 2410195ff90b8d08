/*
 * Unit picker entry parsed from "unitId" and "unitName"; getPickerViewText returns unitName, and
 * the id stays attached for the caller.
 */
package com.android.hmkj.entity;

import model.IPickerViewData;

import org.json.JSONObject;

public class UnitInfo implements IPickerViewData {
	public String unitName;
	public String unitId;
	public UnitInfo(JSONObject object){
		this.unitId=object.optString("unitId");
		this.unitName=object.optString("unitName");
	}
	@Override
	public String getPickerViewText() {
		return unitName;
	}
}
