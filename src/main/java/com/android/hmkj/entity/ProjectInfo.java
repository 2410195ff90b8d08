/*
 * Project picker entry parsed from JSON; getPickerViewText shows projectName, while projectId is
 * carried along with it unchanged.
 */
package com.android.hmkj.entity;

import model.IPickerViewData;

import org.json.JSONObject;

public class ProjectInfo  implements IPickerViewData{
	 public String projectName ;
 public String projectId;

 public ProjectInfo(JSONObject object){
	 this.projectId=object.optString("projectId");
	 this.projectName=object.optString("projectName");
 }
	@Override
	public String getPickerViewText() {
		return projectName;
	}
}
