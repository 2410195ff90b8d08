/*
 * Banner or list entry parsed from JSON into public String fields by optString; the no-argument
 * constructor leaves every field null for callers that set them by hand.
 */
package com.android.hmkj.entity;

import com.android.hmkj.util.Stringutil;

import org.json.JSONObject;

public class Banimginfo {
	 public String Bannerid;
	 public String BannerImg;
	 public String BannerLinkUrl;
	 public String BannerTitle;
	 public String status;
	 public String small_title;
	 public String bjname;
	 public String bjurl;
	 public String type;
	 public Banimginfo(){
         
	 }
	 public Banimginfo(JSONObject json){
           status=json.optString("status");
		   Bannerid=json.optString("id");
		   BannerImg=json.optString("image_url");
		   BannerLinkUrl=json.optString("image_link_url");
		   BannerTitle=json.optString("title");
		   small_title=json.optString("small_title");
		   bjname=json.optString("name");
		   bjurl=json.optString("url");
		   type=json.optString("type");
		   // When Stringutil.isEmptyString reports image_url as empty, the image falls back to the
		   // "id_path" key.
		   if(Stringutil.isEmptyString(BannerImg)){
			   BannerImg=json.optString("id_path");
		   }
	 }
}
