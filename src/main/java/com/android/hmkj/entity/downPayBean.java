/*
 * Serializable holder of a payment breakdown stored as strings, except share_deposit_amt, a double
 * that reads 0.0 until it is assigned; callers set every field directly.
 */
package com.android.hmkj.entity;

import java.io.Serializable;

public class downPayBean implements Serializable {
	public String product_amt;		//物品费用:100.00
	public String p_insure_amt_title;
	public String p_insure_amt;		//保费:2.00
	public String order_pay;		//应付金额:102.00
	public String p_frist_amt_title;//保证金名称
	public String p_frist_amt;		//保证金:9.00
	public String order_real_pay;	//实付金额:102.00
	public String send_fee_title;	//配送费名称
	public String send_fee;			//配送费:1.00
	public String share_deposit_amt_title;	//保证金名称
	public double share_deposit_amt;//保证金明细:9.00



}
