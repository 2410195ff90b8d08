/*
 * Bare holder of two strings and an int flag, assigned directly by callers.
 */
package com.android.hmkj.entity;

public class QdJfBean  {

  public String count_day;
  public String count_point;
  public int count_flag;
}
