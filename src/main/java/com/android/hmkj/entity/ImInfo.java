/*
 * Account summary parsed from one JSON object: balances, withdrawal settings, status flags,
 * notices and agreement links. All of these are copied as Strings except is_withdraw.
 */
package com.android.hmkj.entity;

import org.json.JSONObject;

public class ImInfo {
	 public String name;
	 public String balance;
	 public String partner_balance;
	 public String invest_balance;
	 public String new_balance;
	 public String deposit_balance;
	 public String xyg_balance;
	 public String withdraw_cash_fee_percent;
	 public String withdraw_limit_amt;
	 public String is_invest;
	 public String is_perfect;
	 public String extend_sign_status;//是否签约
	 public String is_partner;
	 public String total;
	 public String sys_prompt;
	 public String customer_notice;
	 public String partner_total;
	 /**
	  * Read with optInt, so it is 0 when "is_withdraw" is missing or not numeric, and that cannot
	  * be told apart from an explicit 0.
	  */
	 public int is_withdraw;
	 public String report_status;
	 public String baobeiAgreementImg;
	 public String recharge_mc_id;
	 public String extend_balance;
	 public String recharge_mc_name;
	 public String baobeiAgreementUrl;
	 /**
	  * Filled from the "partner_note" key rather than a "log" key.
	  */
	 public String log;//省市，等级
	 public String withdraw_cash_percent;//提现时支付
	 public String shop_cart_num;//购物车数量
     /**
      * Every String field uses optString, so absent keys give empty strings. Amounts such as
      * balance and withdraw_limit_amt stay as text and need parsing before any calculation.
      */
     public ImInfo(JSONObject json){ 
		 partner_total=json.optString("partner_total");
		 is_invest=json.optString("is_invest");
		 deposit_balance=json.optString("deposit_balance");
		 extend_balance=json.optString("extend_balance");
		 invest_balance=json.optString("invest_balance");
		 is_perfect=json.optString("is_perfect");
		 is_partner=json.optString("is_partner");
		 total=json.optString("total");
		 new_balance=json.optString("new_balance");
		 balance=json.optString("balance");
		 partner_balance=json.optString("partner_balance");
		 customer_notice=json.optString("customer_notice");
		 recharge_mc_id=json.optString("recharge_mc_id");
		 recharge_mc_name=json.optString("recharge_mc_name");
		 baobeiAgreementImg=json.optString("baobeiAgreementImg");
		 baobeiAgreementUrl=json.optString("baobeiAgreementUrl");
		 log=json.optString("partner_note");
		 withdraw_cash_percent=json.optString("withdraw_cash_percent");
		 // Two separate percentages are kept: withdraw_cash_percent and withdraw_cash_fee_percent
		 // come from their own keys and are not combined here.
		 withdraw_cash_fee_percent=json.optString("withdraw_cash_fee_percent");
		 withdraw_limit_amt=json.optString("withdraw_limit_amt");
		 shop_cart_num=json.optString("shop_cart_num");
		 sys_prompt=json.optString("sys_prompt");
		 report_status=json.optString("report_status");
		 name=json.optString("name");
		 extend_sign_status=json.optString("extend_sign_status");
		 xyg_balance=json.optString("xyg_balance");
		 is_withdraw=json.optInt("is_withdraw");
    }
}
