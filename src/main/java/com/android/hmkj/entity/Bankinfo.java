/*
 * Bank entry built from the JSON name, code and image keys; sortLetters is not in the JSON and
 * stays null until setSortLetters is called, yet it is serialized with the rest.
 */
package com.android.hmkj.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class Bankinfo implements Serializable{
	public static final long serialVersionUID = 1L;
	public String bankname;//银行名称
	public String bankimg;//银行图片
	public String bankcode;//银行编码
	public  Bankinfo(JSONObject json){      
       bankname=json.optString("bank_name");
       bankcode=json.optString("bank_code");
       bankimg=json.optString("img_url");
	}
	private String sortLetters;

	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	
}
