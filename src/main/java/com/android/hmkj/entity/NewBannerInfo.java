/*
 * Bare holder of five public string fields that callers assign directly.
 */
package com.android.hmkj.entity;

public class NewBannerInfo {
	  public String id;
	  public String title;
	  public String image_link_url;
	  public String image_url;
	  public String type;
}
