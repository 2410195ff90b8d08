/*
 * Builds a serializable order record from one JSON object, mapping dozens of server keys onto
 * fields whose names often differ from the keys. Most string values pass through
 * JSONUtil.getString after optString before being stored. Numeric fields use optDouble or optInt,
 * so they fall back to defaults instead of failing when a key is absent or malformed.
 */
package com.android.hmkj.entity;

import com.android.hmkj.util.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class Order implements Serializable {
	private static final long serialVersionUID = -5741151452093587063L;
	public String ID;//订单id
	public String OrderNo;//订单编号
	public String customer_id;//客户id
	public String StoreId;//店铺ID
	public String mc_kind;//订单来源
	public String OrderBz;//订单备注
	public String Consignee;//订单拥有用户名称
	public String name;//收货人名称
	public String uname;//收货人账号
	public String city;//收货人地址
	public String addr;//收货人地址
	public String Userphone;//订单拥有用户电话
	public String pay_way;//支付方式 1、微信 2、银联 3、支付宝
	public String order_settle_type;//'结算方式:1-全款；2-分期；3-担保购买；4-担保分期'
	public String trade_kind;//'交易类型（5-安全担保购买；4-安全担保分期购买；）'
	public String buy_deposit_num;//'保证金份数'
	public String buy_deposit_amt;//'购买保证金'
	public String deposit_send_amt;//'赠送保证金'
	public String product_amt;//商品总偶款
	public String stage_pay;//分期付款金额
	public String p_id;
	public String p_name;
	public String p_num;
	public String goodimg;
	public String p_m_price;
	public String order_pay;
	public String update_time;
	public String add_time;

	public String StoreName;
	public String StoreAddr;
	/**
	 * StoreLng and StoreLat are boxed Doubles but are never null after construction: optDouble
	 * yields NaN for a missing or non-numeric key, so test them with isNaN rather than against
	 * null.
	 */
	public Double StoreLng;
	public Double StoreLat;
	public String StorePhone;

	public String OrderTime;
	public String SendTime;
	/**
	 * The same NaN rule applies to UserLng and UserLat.
	 */
	public Double UserLng;
	public Double UserLat;

	public String OrderAmount;
	public String PayAmount;
	/**
	 * Read with optInt from "Payment", so an absent or non-numeric key gives 0; the string pay_way
	 * comes from a separate key.
	 */
	public int PayFs;
	public String ExpressFee;
	public String Discount;
	public String OrderReason;
	/**
	 * Read from "DeliveryType" with optInt, so it is 0 when that key is missing.
	 */
	public int Peisfs;
	/**
	 * Holds the raw "products" value as text; if the server sends an array, optString gives its
	 * JSON string and callers must parse it again.
	 */
	public String products;


	public String send_company;
	public String send_no;
	public String send_status;

	public String order_real_pay;
	public String deposit_amt;
	public String note;
	public String plat_audit_status;//0-未审核；1-审核通过；2-审核失败
	public String send_fee;
	public String adrss;
	public String fenarray;//分期付款的数组
	public String mapadd;//买家送货，骑手调配 1-是 2-否
	public String sign_status;//签收状态：0-未签收、1-已签收

	/**
	 * The opt readers never throw on a missing key, so each absent key affects only its own field
	 * and no key is required.
	 */
	public Order(JSONObject object) {
		this.stage_pay = JSONUtil.getString(object.optString("stage_pay"));
		this.product_amt = JSONUtil.getString(object.optString("product_amt"));
		this.buy_deposit_num = JSONUtil.getString(object.optString("buy_deposit_num"));
		this.buy_deposit_amt = JSONUtil.getString(object.optString("buy_deposit_amt"));
		this.deposit_send_amt = JSONUtil.getString(object.optString("deposit_send_amt"));
		this.trade_kind = JSONUtil.getString(object.optString("trade_kind"));
		this.order_settle_type = JSONUtil.getString(object.optString("order_settle_type"));
		this.ID = JSONUtil.getString(object.optString("id"));
		this.OrderNo = JSONUtil.getString(object.optString("order_no"));
		this.customer_id = JSONUtil.getString(object.optString("customer_id"));
		// Store fields come from the "mc_" keys: StoreId from "mc_id" here, and StoreName and
		// StorePhone from "mc_name" and "mc_tel" below.
		this.StoreId = JSONUtil.getString(object.optString("mc_id"));
		this.mc_kind = JSONUtil.getString(object.optString("mc_kind"));
		this.OrderBz = JSONUtil.getString(object.optString("order_require"));
		// Consignee is read from "customer_name", not from "name"; the value under "name" goes
		// into the name field on the next line.
		this.Consignee = JSONUtil.getString(object.optString("customer_name"));
		this.name = JSONUtil.getString(object.optString("name"));
		this.uname = JSONUtil.getString(object.optString("uname"));
		this.city = JSONUtil.getString(object.optString("city"));
		this.addr = JSONUtil.getString(object.optString("addr"));

		this.Userphone = JSONUtil.getString(object.optString("customer_tel"));
		this.pay_way = JSONUtil.getString(object.optString("pay_way"));
		this.p_id = JSONUtil.getString(object.optString("p_id"));
		this.p_name = JSONUtil.getString(object.optString("p_name"));
		this.p_num = JSONUtil.getString(object.optString("p_num"));
		this.goodimg = JSONUtil.getString(object.optString("show_img_url"));
		this.p_m_price = JSONUtil.getString(object.optString("p_m_price"));
		this.order_pay = JSONUtil.getString(object.optString("order_pay"));
		this.update_time = JSONUtil.getString(object.optString("update_time"));
		this.add_time = JSONUtil.getString(object.optString("add_time"));

		this.StoreName = JSONUtil.getString(object.optString("mc_name"));
		this.StoreAddr = JSONUtil.getString(object.optString("StoreAddress"));
		this.StoreLng = object.optDouble("StoreLng");
		this.StoreLat = object.optDouble("StoreLat");
		this.StorePhone = JSONUtil.getString(object.optString("mc_tel"));

		// OrderTime reads "AddTime", a key distinct from the lowercase "add_time" stored in
		// add_time above, so either one may be filled while the other is empty.
		this.OrderTime = JSONUtil.getString(object.optString("AddTime"));
		this.SendTime = JSONUtil.getString(object.optString("SendTime"));
		this.UserLng = object.optDouble("UserLng");
		this.UserLat = object.optDouble("UserLat");

		// OrderAmount and PayAmount come from "TotalMoney" and "PayMoney", separate from
		// product_amt, order_pay and order_real_pay, which are read from other keys.
		this.OrderAmount = JSONUtil.getString(object.optString("TotalMoney"));
		this.PayAmount = JSONUtil.getString(object.optString("PayMoney"));
		this.PayFs = object.optInt("Payment");

		this.ExpressFee = JSONUtil.getString(object.optString("DeliveryFee"));
		this.Discount = JSONUtil.getString(object.optString("GivenMoney"));
		this.OrderReason = JSONUtil.getString(object.optString("FailDesc"));
		this.Peisfs = object.optInt("DeliveryType");

		this.products = object.optString("products");
		this.send_company = JSONUtil.getString(object.optString("send_company"));//快递公司名称
		this.send_no = JSONUtil.getString(object.optString("send_no"));//快递单号
		this.send_status = JSONUtil.getString(object.optString("send_status"));//发货状态

		this.order_real_pay = JSONUtil.getString(object.optString("order_real_pay"));
		this.deposit_amt = JSONUtil.getString(object.optString("deposit_amt"));
		this.note = JSONUtil.getString(object.optString("note"));
		this.plat_audit_status = JSONUtil.getString(object.optString("plat_audit_status"));
		this.send_fee = JSONUtil.getString(object.optString("send_fee"));
		// The last four fields skip JSONUtil.getString and keep optString's result as it is.
		this.adrss = object.optString("c_address");
		// "orderStageInfo" is stored in its text form; an array under that key becomes its JSON
		// string.
		this.fenarray = object.optString("orderStageInfo");
		this.mapadd = object.optString("mapadd");
		this.sign_status = object.optString("sign_status");
	}

}
