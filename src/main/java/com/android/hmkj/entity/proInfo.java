/*
 * Province picker entry read from "province_name" and "province_code"; getPickerViewText returns
 * pname, and pid is carried along with it.
 */
package com.android.hmkj.entity;

import model.IPickerViewData;

import org.json.JSONObject;

public class proInfo implements IPickerViewData {
    public String pid;
    public String pname;
    public proInfo(JSONObject object) {
        this.pname = object.optString("province_name");
        this.pid = object.optString("province_code");
    }
    @Override
    public String getPickerViewText() {
        return pname;
    }
}
