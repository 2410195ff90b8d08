package com.android.hmkj.entity;

import org.json.JSONObject;

public class ShopInfo {
    public String p_id;
    public String p_name;
    public String p_num;
    public String p_m_price;
    public String p_rebate_amt;
    /**
     * Amounts and quantity stay strings, empty when the key is missing, so parse with care.
     */
    public ShopInfo(JSONObject object){
    	this.p_id=object.optString("p_id");
    	this.p_name=object.optString("p_name");
    	this.p_num=object.optString("p_num");
    	this.p_m_price=object.optString("p_m_price");
    	this.p_rebate_amt=object.optString("p_rebate_amt");
    }
    
    
}
