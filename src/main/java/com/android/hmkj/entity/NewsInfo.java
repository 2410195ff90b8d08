/*
 * Builds a serializable news item from one JSON object, copying eight keys one to one into fields
 * of the same name.
 */
package com.android.hmkj.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class NewsInfo  implements Serializable{ 
	/**
	 * A fixed serialVersionUID keeps serialized copies readable across builds as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 5414822606365791666L;
	public String id;
	 public String title;
	 public String status;
	 public String msg;
	 public String add_time;
	 public String url_img;
	 public String ad_pic_url;
	 public String ad_url;
	 /**
	  * optString yields an empty string for any absent key, so no field is null after
	  * construction.
	  */
	 public NewsInfo(JSONObject object){
		 this.id=object.optString("id");
		 this.title=object.optString("title");
		 this.status=object.optString("status");
		 this.msg=object.optString("msg");
		 this.add_time=object.optString("add_time");
		 this.url_img=object.optString("url_img");
		 this.ad_pic_url=object.optString("ad_pic_url");
		 this.ad_url=object.optString("ad_url");
	 }
	 
}
