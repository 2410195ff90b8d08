/*
 * Holds one comment entry, either parsed from JSON or assembled through the no-argument
 * constructor and the setters. The two paths fill different fields. The JSON constructor sets
 * note, nickname, uname, logo_img, images and addtime. plnote, the star fields, goodid, imageItems
 * and adapter are set only through setters or by direct assignment.
 */
package com.android.hmkj.entity;

import com.android.hmkj.adapter.ImagePickerAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlInfo  {
	public String uname;//账号匿名        数字加密
	public String note;//评论内容
	public String nickname;//账号昵称
	public String addtime;//评论时间
	public String plnote;//评论内容
	public String goodstar;
	public String wulstar;
	public String fwstar;
	public String goodid;
	public ArrayList<ImageItem> imageItems;
	public ImagePickerAdapter adapter;
	public JSONArray images;
	public String logo_img;
	public ImagePickerAdapter getAdapter() {
		return adapter;
	}


	public void setAdapter(ImagePickerAdapter adapter) {
		this.adapter = adapter;
	}
	public String getFwstar() {
		return fwstar;
	}


	public void setFwstar(String fwstar) {
		this.fwstar = fwstar;
	}


	public String getGoodid() {
		return goodid;
	}


	public void setGoodid(String goodid) {
		this.goodid = goodid;
	}


	public String getPlnote() {
		return plnote;
	}


	public void setPlnote(String plnote) {
		this.plnote = plnote;
	}


	public String getGoodstar() {
		return goodstar;
	}


	public void setGoodstar(String goodstar) {
		this.goodstar = goodstar;
	}


	public String getWulstar() {
		return wulstar;
	}


	public void setWulstar(String wulstar) {
		this.wulstar = wulstar;
	}


	public ArrayList<ImageItem> getImageItems() {
		return imageItems;
	}


	public void setImageItems(ArrayList<ImageItem> imageItems) {
		this.imageItems = imageItems;
	}


	/**
	 * Leaves every field null, for building an entry through the setters.
	 */
	public PlInfo() {
	}
	public PlInfo(JSONObject object){
		this.note=object.optString("note");
		this.nickname=object.optString("nickname");
		this.uname=object.optString("uname");
		this.logo_img=object.optString("logo_img");
		// Null when "images" is missing or is not an array, so callers must check it before
		// iterating.
		this.images=object.optJSONArray("images");
		this.addtime=object.optString("add_time");
	}
}
