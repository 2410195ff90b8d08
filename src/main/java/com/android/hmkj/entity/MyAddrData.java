/*
 * Builds an address record from one JSON object, copying each key into a field whose name often
 * differs from the key, such as "name" into Consignee.
 */
package com.android.hmkj.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class MyAddrData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String UserID;
	public String CityName;
	public String Consignee;
	public String Mobile;
	public String ID;
	public String Address;
	public String type;
	/**
	 * Missing keys become empty strings, never null.
	 */
	public MyAddrData(JSONObject object) {
		this.UserID = object.optString("customer_id");
		this.CityName = object.optString("city");
		this.Consignee = object.optString("name");
		this.Mobile = object.optString("tel");
		this.ID = object.optString("id");
		this.Address = object.optString("addr");
		this.type=object.optString("type");
	}
}
