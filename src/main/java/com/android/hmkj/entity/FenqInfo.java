/*
 * Instalment entry held in private fields behind getters and setters, with no JSON parsing of its
 * own.
 */
package com.android.hmkj.entity;

public class FenqInfo {
	/**
	 * 期数（分期ID）
	 */
	private  String stage_no;
    /**
     * stage_time	分期时间	
     */
    private  String stage_time;
    /**
     * stage_fee_pay:number	当期的手续费 只有当完整1期支付后才会有相应的手续费 ，支付前，手续费为0	
     */
    private double  stage_fee_pay;
    /**
     * stage_pay	当期的所需付款额 （商品租金和手续费的总和）	
     */
    private double stage_pay;
    /**
     * pay_type		支付方式：1-余额支付；2-微信支付；3-银行卡支付；4-支付宝支付；5-线下交易
     */
    private int pay_type;
    
 
	public String getStage_no() {
		return stage_no;
	}
	public void setStage_no(String stage_no) {
		this.stage_no = stage_no;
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
	/**
	 * Kept as a double, so sums of these amounts can carry binary rounding error.
	 */
	public double getStage_pay() {
		return stage_pay;
	}
	public void setStage_pay(double stage_pay) {
		this.stage_pay = stage_pay;
	}
	/**
	 * Returns 0 until setPay_type runs, and 0 lies outside the documented codes 1 to 5.
	 */
	public int getPay_type() {
		return pay_type;
	}
	public void setPay_type(int pay_type) {
		this.pay_type = pay_type;
	}
	public String getStage_status() {
		return stage_status;
	}
	public void setStage_status(String stage_status) {
		this.stage_status = stage_status;
	}
	/**
	 * 分期状态：1-未支付；2-已支付；3-已到期；4-预支付
	 */
    private String stage_status;

    /**
     * Leaves both amounts at 0.0, pay_type at 0 and the three String fields null.
     */
    public FenqInfo(){
    	
    }
}
