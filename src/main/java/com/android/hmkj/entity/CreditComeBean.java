/*
 * Plain bean for a balance or transaction entry, with seven private String fields and a getter and
 * setter pair for each. It has no constructor logic, so every field is null until a setter runs.
 */
package com.android.hmkj.entity;

/**
 * The Javadoc sample shows numbers and nulls, yet every field is typed String, so amounts must be
 * parsed before any arithmetic and null must be expected.
 */
public class CreditComeBean {

    /**
     * balance : 0
     * trade_way : 0
     * retention : 0
     * clear_money : null
     * settle_money : null
     * operate_time_str : null
     * operate_time : null
     */

    private String balance;
    private String trade_way;
    private String retention;
    private String clear_money;
    private String settle_money;
    private String operate_time_str;
    private String operate_time;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getTrade_way() {
        return trade_way;
    }

    public void setTrade_way(String trade_way) {
        this.trade_way = trade_way;
    }

    public String getRetention() {
        return retention;
    }

    public void setRetention(String retention) {
        this.retention = retention;
    }

    public String getClear_money() {
        return clear_money;
    }

    public void setClear_money(String clear_money) {
        this.clear_money = clear_money;
    }

    public String getSettle_money() {
        return settle_money;
    }

    public void setSettle_money(String settle_money) {
        this.settle_money = settle_money;
    }

    public String getOperate_time() {
        return operate_time;
    }

    public void setOperate_time(String operate_time) {
        this.operate_time = operate_time;
    }

    /**
     * Independent of operate_time; neither accessor derives one value from the other.
     */
    public String getOperate_time_str() {
        return operate_time_str;
    }

    public void setOperate_time_str(String operate_time_str) {
        this.operate_time_str = operate_time_str;
    }
}
