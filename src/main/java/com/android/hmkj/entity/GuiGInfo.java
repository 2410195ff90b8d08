/*
 * Product specification (variant) record built from JSON with optString and optInt.
 */
package com.android.hmkj.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class GuiGInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * 名称
	 */
	public  String goodname;
	/**
	 * 规格ID
	 */
	public  String guigid;
	/**
	 * 市场价
	 */
	public  String p_m_price;
	/**
	 * 商品价格
	 */
	public  String goodprice;
	/**
	 * 商品ID
	 */
	public  String goodid;

	/**
	 * 商品规格库存数量
	 */
	public  String goodkcnum;
	/**
	 * 商品规格图片
	 */
	public  String goodimg;
	/**
	 * 商品规格已索数量
	 */
	public  String goodsalenum;
	/**
	 * 商品规格描述
	 */
	public  String goodggdes;
	/**
	 * 数量
	 */
	public  int buy_num;
	public  String deposit_amt;//租金
	public  String deposit_give_amt;//保证金
	public int getBuy_num() {
		return buy_num;
	}
	public void setBuy_num(int buy_num) {
		this.buy_num = buy_num;
	}
	 /**
	  * Sets only the spec ID, counts, description, prices and deposit amounts. goodname, goodid
	  * and goodimg are not read and stay null unless assigned elsewhere. buy_num comes from optInt
	  * and is 0 when absent.
	  */
	 public GuiGInfo(JSONObject json){                  
		 guigid=json.optString("id");                  
		 goodsalenum=json.optString("sale_num");
		 goodkcnum=json.optString("p_stock");
		 // The description comes from "p_standard_context", and guigid above comes from the spec's
		 // own "id".
		 goodggdes=json.optString("p_standard_context");
		 buy_num=json.optInt("buy_num");                                
		 p_m_price=json.optString("p_m_price");
		 goodprice=json.optString("p_price");
		 deposit_amt=json.optString("deposit_amt");
		 deposit_give_amt=json.optString("deposit_give_amt");
}
}
