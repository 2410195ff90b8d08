/*
 * User profile built from JSON; each value goes through JSONUtil.getString after optString.
 * "uname" is stored as userphone, while "name" becomes username.
 */
package com.android.hmkj.entity;

import com.android.hmkj.util.JSONUtil;

import org.json.JSONObject;

public class Member {
    public String userid;
	public  String logo_img;
	public  String username;
	public  String userphone;
	public String nickname;
	public  Member(JSONObject json){      
       userid=JSONUtil.getString(json.optString("id"));
       username=JSONUtil.getString(json.optString("name"));
       userphone=JSONUtil.getString(json.optString("uname"));
       nickname=JSONUtil.getString(json.optString("nickname"));
       logo_img=JSONUtil.getString(json.optString("logo_img"));

	}
}
