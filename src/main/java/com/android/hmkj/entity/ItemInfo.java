/*
 * Picker option built from the JSON keys "itemId" and "itemName"; getPickerViewText shows
 * itemName.
 */
package com.android.hmkj.entity;

import model.IPickerViewData;

import org.json.JSONObject;

public class ItemInfo implements IPickerViewData{
	public String itemId;
	public String itemName;
	 public ItemInfo(JSONObject json){      
		    itemName=json.optString("itemName");
		    itemId=json.optString("itemId");
		}
	/**
	 * Empty when "itemName" was absent.
	 */
	@Override
	public String getPickerViewText() {
		return  itemName;
	}
}
