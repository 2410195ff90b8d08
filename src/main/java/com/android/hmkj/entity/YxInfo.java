/*
 * Builds a serializable entry from JSON records of several shapes, trying fallback keys for the
 * fields whose key differs between shapes.
 */
package com.android.hmkj.entity;

import com.android.hmkj.util.Stringutil;

import java.io.Serializable;

import org.json.JSONObject;

public class YxInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String msg;
	public String title;
	public String data;
	public String add_time_str;
	public String status;
	public String money;
	public String unpay_rebate_amt;//未结行销账款
	public String pay_rebate_amt;//已结行销账款
	public String buy_rebate_amt;//预估佣金
	public String order_no;//订单编号
	public String acount;//已提取行销账款
	public YxInfo(JSONObject object) {
		this.msg = object.optString("msg");
		this.title = object.optString("title");
		this.data = object.optString("addTime");
		this.add_time_str = object.optString("add_time_str");
		this.status = object.optString("status");
		this.money = object.optString("pay");
		// Each fallback runs only when Stringutil.isEmptyString reports the current value empty;
		// status falls back to "customer_tel".
		if(Stringutil.isEmptyString(status)) {
			status = object.optString("customer_tel");
		}
		if (Stringutil.isEmptyString(data)) {
			data = object.optString("operate_time");
		}
		// money tries "pay", then "clear_money", then "p_rebate_amt_all", and keeps the first
		// non-empty value; for example, with only "clear_money" present it takes that value.
		if(Stringutil.isEmptyString(money)){
			money = object.optString("clear_money");
		}
		if(Stringutil.isEmptyString(money)){
			money = object.optString("p_rebate_amt_all");
		}
		// data tries "addTime", then "operate_time", then "add_time"; this check must stay after
		// the operate_time one to keep that order of priority.
		if (Stringutil.isEmptyString(data)) {
			data = object.optString("add_time");
		}
		this.order_no=object.optString("order_no");
		this.buy_rebate_amt=object.optString("buy_rebate_amt");
		this.pay_rebate_amt=object.optString("pay_rebate_amt");
		this.unpay_rebate_amt=object.optString("unpay_rebate_amt");
	}
}
