/*
 * Builds a serializable notice or message record from one JSON object, holding store, order and
 * message keys in a single type. The products array is kept as a live JSONArray but marked
 * transient. The private writeObject and readObject hooks carry it through Java serialization as
 * its JSON text, so the two hooks must stay in step with each other.
 */
package com.android.hmkj.entity;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeMinfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String uname;
	public String uselogoimg;
	public String share_des;
	public String customer_id;
	public String mc_id;
	public String id_front;
	public String mc_name;
	public String share_msg;
	public String status;
	public String label;
	/**
	 * Null when the "products" key is absent or is not an array.
	 */
	public transient JSONArray products;

	public String OrderNo;
	public String orderstarts;
	public String balance;
	public String msgtitle;
	public String msg;
	public String addTime;

	public NoticeMinfo(JSONObject object) {
		this.id = object.optString("id");
		this.uname = object.optString("user_name");
		this.uselogoimg = object.optString("logo_img");
		this.share_des = object.optString("share_des");
		this.customer_id = object.optString("customer_id");
		this.mc_id = object.optString("mc_id");
		this.id_front = object.optString("license");
		this.mc_name = object.optString("mc_name");
		this.share_msg = object.optString("share_msg");
		this.status = object.optString("status");
		this.label = object.optString("label");
		this.products = object.optJSONArray("products");

		this.OrderNo = object.optString("order_no");
		this.orderstarts = object.optString("order_validate");
		this.balance = object.optString("balance");

		this.msgtitle = object.optString("title");
		this.msg = object.optString("msg");
		this.addTime = object.optString("add_time");
	}

	/**
	 * Writes the default fields first, then products as a string or null; readObject must read
	 * them back in this same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(products == null ? null : products.toString());
	}

	/**
	 * Restores products by parsing the stored text again; text that fails to parse becomes an
	 * InvalidObjectException, so deserialization fails instead of leaving a half-built object.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String json = (String) in.readObject();
		try {
			this.products = json == null ? null : new JSONArray(json);
		} catch (JSONException e) {
			throw new InvalidObjectException(e.getMessage());
		}
	}
}
