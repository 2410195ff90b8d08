/*
 * Builds an account and bank record from one JSON object; the fields are declared after the
 * constructor that fills them.
 */
package com.android.hmkj.entity;

import org.json.JSONObject;

public class Txinfo {
	/**
	 * phone is read from the "uname" key; the other ten fields share their key names, and each
	 * absent key gives an empty string.
	 */
	public Txinfo(JSONObject object) {
		this.phone = object.optString("uname");
		this.name = object.optString("name");
		this.id_card = object.optString("id_card");
		this.addr = object.optString("addr");
		this.bank = object.optString("bank");
		this.user_account = object.optString("user_account");
		this.is_perfect = object.optString("is_perfect");
		this.bank_code = object.optString("bank_code");
		this.province_code = object.optString("province_code");
		this.region_code = object.optString("region_code");
		this.balance = object.optString("balance");
	}

	public String phone;
	public String name;
	public String id_card;
	public String addr;
	public String bank;
	public String user_account;
	public String is_perfect;
	public String bank_code;
	public String province_code;
	public String region_code;
	public String balance;

}
