/*
 * Bare holder of six string fields and an int type, assigned directly by callers.
 */
package com.android.hmkj.entity;

public class adJfBean  {

  public String status;
  public String operate_time;
  public String clear_money;
  public String type_name;
  public String balance;
  public String settle_money;
  public int type;
}
