/*
 * Builds a serializable record of a message and its reply fields from one JSON object, copying
 * fourteen keys into string fields.
 */
package com.android.hmkj.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class Tsinfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title;
	public String msg;
	public String addTime;
	public String talker;
	public String type;
	public String reply_time;
	public String mc_reply;
	public String status;
	public String ag_reply;
	public String update_time;
	public String id;
	public String mc_id;
	public String customer_id;
	public String customer_tel;

	/**
	 * Only addTime is renamed, from "add_time"; every other field uses its own name as its key.
	 * The reply fields hold empty strings when their keys are absent.
	 */
	public Tsinfo(JSONObject object) {
		this.title = object.optString("title");
		this.msg = object.optString("msg");
		this.addTime = object.optString("add_time");
		this.talker = object.optString("talker");
		this.type = object.optString("type");

		this.reply_time = object.optString("reply_time");
		this.mc_reply = object.optString("mc_reply");
		this.status = object.optString("status");

		this.ag_reply = object.optString("ag_reply");
		this.update_time = object.optString("update_time");
		this.id = object.optString("id");
		this.mc_id = object.optString("mc_id");
		this.customer_id = object.optString("customer_id");
		this.customer_tel = object.optString("customer_tel");
	}
}
