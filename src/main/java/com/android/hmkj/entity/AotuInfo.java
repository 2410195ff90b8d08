/*
 * Serializable record copied field by field from a JSON object, each public String taken by
 * optString from the key of the same name. Absent keys become empty strings, so no field is null
 * after construction.
 */
package com.android.hmkj.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class AotuInfo implements Serializable {
	private static final long serialVersionUID = 5414822606365791666L;
	public  String id;
	public  String name;
	public  String trade_way;
	public String clear_money;
	public String operate_time;
	public String mc_name;
	public String device_number;
	public String device_address;
	public String device_total_amt;
	 public AotuInfo(JSONObject json){
          id=json.optString("id");
          name=json.optString("name");
          trade_way=json.optString("trade_way");
          clear_money=json.optString("clear_money");
          operate_time=json.optString("operate_time");
          mc_name=json.optString("mc_name");
          device_number=json.optString("device_number");
          device_address=json.optString("device_address");
          device_total_amt=json.optString("device_total_amt");
	 }
}
