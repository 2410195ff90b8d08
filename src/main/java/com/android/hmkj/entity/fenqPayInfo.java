/*
 * Plain bean with private fields and a getter and setter for each; nothing checks values as they
 * are set.
 */
package com.android.hmkj.entity;

/**
 * @Description 分期付款信息
 */
public class fenqPayInfo {
	private String order_no;
	private String stage_time;
	/**
	 * stage_fee_pay is the only primitive field, so it reads 0.0 until set, while the string
	 * fields read null.
	 */
	private double stage_fee_pay;
    /**
     * stage_pay and all_stage_pay are separate strings, and no code here derives one from the
     * other.
     */
    private String stage_pay;
	private String pay_type;
	private String all_stage_pay;//分期付款金额
	public String getOrder_no() {
		return order_no;
	}
	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}
	
	
	public String getStage_time() {
		return stage_time;
	}
	public void setStage_time(String stage_time) {
		this.stage_time = stage_time;
	}
	public double getStage_fee_pay() {
		return stage_fee_pay;
	}
	public void setStage_fee_pay(double stage_fee_pay) {
		this.stage_fee_pay = stage_fee_pay;
	}
	public String getStage_pay() {
		return stage_pay;
	}
	public void setStage_pay(String stage_pay) {
		this.stage_pay = stage_pay;
	}

	public String getPay_type() {
		return pay_type;
	}
	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public String getAll_stage_pay() {
		return all_stage_pay;
	}

	public void setAll_stage_pay(String all_stage_pay) {
		this.all_stage_pay = all_stage_pay;
	}
}
