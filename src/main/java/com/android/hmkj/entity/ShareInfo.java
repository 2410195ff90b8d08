/*
 * Builds a serializable share or store record from one JSON object, copying eighteen keys into
 * string fields. Most fields take the key of the same name.
 */
package com.android.hmkj.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class ShareInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String uname;
	public String uselogoimg;
	public String share_des;
	public String customer_id;
	public String mc_id;
	public String id_front;
	public String mc_name;
	public String mc_note;
	/**
	 * Kept as the raw string from the JSON, so callers must parse it before doing any arithmetic.
	 */
	public String cashback_percent;
	public String share_customer_id;
	public String share_msg;
	public String status;
	public String add_time;
	public String share_uname;
	public String label;
	public String network;
	public String parking;

	/**
	 * Three keys are renamed: uname comes from "user_name", uselogoimg from "logo_img" and
	 * id_front from "license". Each absent key yields an empty string.
	 */
	public ShareInfo(JSONObject object) {
		this.id = object.optString("id");
		this.uname = object.optString("user_name");
		this.uselogoimg = object.optString("logo_img");
		this.share_des = object.optString("share_des");
		this.customer_id = object.optString("customer_id");
		this.mc_id = object.optString("mc_id");
		this.id_front = object.optString("license");
		this.mc_name = object.optString("mc_name");
		this.mc_note = object.optString("mc_note");
		this.cashback_percent = object.optString("cashback_percent");
		this.share_customer_id = object.optString("share_customer_id");
		this.share_msg = object.optString("share_msg");
		this.status = object.optString("status");
		this.add_time = object.optString("add_time");
		this.share_uname = object.optString("share_uname");
		this.label = object.optString("label");
		this.network = object.optString("network");
		this.parking = object.optString("parking");
	}
}
