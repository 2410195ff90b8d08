/*
 * Serializable holder of string fields with no logic; three amounts each pair with a matching
 * _title field, and callers assign every field directly.
 */
package com.android.hmkj.entity;

import java.io.Serializable;

public class downEdBean implements Serializable {
    public String    limit_pay_total_amt;//总额度
    public String    limit_pay_amt;//用户已消费

	public String limit_pay_total_amt_title;
	public String limit_pay_amt_title;
    public String limit_pay_balance_amt;//可用余额
	public String limit_pay_balance_amt_title;

    public String stage_pay_status;
    public String stage_pay_note;
    public String stage_next_pay_note;
}
