/*
 * Builds a serializable category from JSON and turns its "list" array into CPinfo objects held in
 * product.
 */
package com.android.hmkj.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TypeInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String  id;
	public String mc_type_name;
	public String img_url;
	public String note;
	public String status;
	/**
	 * Transient with no custom serialization hook, so it is null after deserialization; product is
	 * not transient.
	 */
	public transient JSONArray array;
	public List<CPinfo> product;

	public TypeInfo(){
		
	}
	public TypeInfo(JSONObject object) {
		this.id = object.optString("id");
		this.mc_type_name = object.optString("type_name");
		this.note = object.optString("note");
		this.status = object.optString("status");
		this.img_url = object.optString("img_url");

		array = object.optJSONArray("list");
		// product stays null, not empty, when "list" is missing, is not an array or has no
		// elements; for example, "list": [] leaves it null.
		if(array!=null && array.length()>0){
			product=new ArrayList<CPinfo>();
			for (int i = 0; i < array.length(); i++) {
				// An element that is not an object gives null here, and that null is passed to
				// CPinfo unchanged.
				JSONObject object2 = array.optJSONObject(i);
				CPinfo contactInfo=new CPinfo(object2);
	 			product.add(contactInfo);
			}
		}
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public String getMc_type_name() {
		return mc_type_name;
	}
	public void setMc_type_name(String mc_type_name) {
		this.mc_type_name = mc_type_name;
	}
}
