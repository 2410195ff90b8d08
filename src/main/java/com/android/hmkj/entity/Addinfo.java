/*
 * Holds one transaction detail record built from a JSON object. The constructor copies each key
 * into a public String field with optString, so a missing key yields an empty string rather than
 * null.
 */
package com.android.hmkj.entity;

import org.json.JSONObject;

public class Addinfo {
	//详情
	  public String total ;// String 转账金额
	  public String trade_way ;//String 2-支付；1-提现
	  public String retention ;//String 手续费
	  public String clear_money ;
	  public String settle_money ;
	  public String operate_time_str ;//String 操作时间
	  public String operate_time ;
	  public String tvbalance ;//String 转账后余额
	  public String buy_deposit_num ;//String 流水号
	  public String customer_tel ;//String 客服号码
	  public String order_describe ;//String 描述
	  public String add_time ;//String 转账时间
	  public Addinfo(JSONObject json){
		  total=json.optString("total");
		  trade_way=json.optString("trade_way");
		  retention=json.optString("retention");
		  clear_money=json.optString("clear_money");
		  settle_money=json.optString("settle_money");
		  operate_time_str=json.optString("operate_time_str");
		  operate_time=json.optString("operate_time");
		  // Filled from the "balance" key, not "tvbalance"; the field name and the JSON key
		  // differ, so renaming either needs care.
		  tvbalance=json.optString("balance");
		  buy_deposit_num=json.optString("buy_deposit_num");
		  customer_tel=json.optString("customer_tel");
		  order_describe=json.optString("order_describe");
		  add_time=json.optString("add_time");
	  }
}
