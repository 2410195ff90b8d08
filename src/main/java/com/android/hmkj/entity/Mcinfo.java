package com.android.hmkj.entity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shop entity. Both id/name and mc_id/mc_name are read, into mc_id/mc_name and mcid/mcname
 * respectively, because responses use either pair.
 */
public class Mcinfo implements Serializable{
		private static final long serialVersionUID = 1L;
		/**
		     * mc_id : 16
		     * mc_kind : 传统型
		     * card_url : null
		     * is_camera : null
		     * img_url : null
		     * card_img_url : null
		     * plat_mc_ad_url : null
		     * Plat_title_img_url : null
		     * plat_recharge_notice : null
		     * place_longitude : 116.38524
		     * place_latitude : 39.901259
		     * distance : 440854
		 */
		  public String typeimg;
		  public String userid;
		  public String mc_id;
		  public String mc_name;
		  public String mcid;
		  public String mcname;
		  public String mc_kind;
		  public String card_url;
		  public String is_camera;
		  public String img_url;
		  public String card_img_url;
		  public String plat_mc_ad_url;
		  public String Plat_title_img_url;
		  public String mc_adrss;
		  public String plat_recharge_notice;
		  public String mc_lng;
		  public String mc_lat;
		  public String distance;
		  public String license;
		  public String award_percent;
		  public String cashback_percent;
		  public String note;
		  public String fax;
		  public String store_time;
		  public transient JSONArray products;   
		  
		  
//		  mc_id    铺ID - true - int - 
//		  mc_name    铺名称 - true - String - 
//		  mc_kind    铺类型名称 - true - String - 
//		  card_url    铺名片 - false - String - 
//		  is_camera    是否有店长铺员的照片，1：是，0：否 - false - int - 
//		  img_url    列表显示照片的URL - false - String - 
//		  card_img_url    主图的URL - false - String - 
//		  plat_mc_ad_url    查看详情时的店铺广告图 - false - String - 
//		  plat_title_img_url    店铺详情的标题图，详情上方图片 - false - String - 
//		  place_name    店铺地址 - true - String - 
//		  plat_recharge_notice    店铺自建提示信息 - false - String - 
//		  place_longitude    店铺所在的经度 - false - double - 
//		  place_latitude    店铺所在的纬度 - false - double - 
//		  award_percent    平台每单店铺抽成比例 - true - double eg:0.12 - 12% 
//		  cashback_percent    平台每单会员佣金抽成比例 - true - double eg:0.12 - 12% 
//		  note    店铺备注 - true - String - 
//		  fax    传真号码 - true - String - 
//		  store_time    店铺等级 1：普通店铺，2：体验点，3：平台直营 - true - int - 
//		  products    商品集合 传入多维数组Json ｛“categories”:{"category_id":"121","protuct_id":"1332","buy_num":"2","is_select":"0"}} 即每一个parm中是多并列放在categories中的格式用json的话就是下面的格式,多组数据的cat_id,protuct_id等用,分隔 - true - JsonArray - [{product_id:1,buy_num=1,standard_id=1}] 
//		  sale_start_time    开始营业时间 - true - String - 
//		  sale_end_time    结束营业时间 - true - String - 
//		  label    营业时间以外的其他简述，如：营业时间：周一至周日9：00-18：00 - true - String - 
//		  network    网络配备 - false - String - 
//		  parking    停车配备 - true - String - 
//		  deposit_rate    店铺保证金比例 - 15% - true - String - 
//		  reward_rate    门店分享返佣比例 - 30% - true - String - 
//		  deposit_give_rate    赠送保证金 0%时没有赠送 - false - String - 
		  public String network;
		  public String sale_start_time;
		  public String sale_end_time;
		  public String label;
		  public String parking;
		  public String deposit_rate;
		  public String reward_rate;
		  public String deposit_give_rate;
		/**
		 * typeimg and userid are never set from JSON and stay null until the setters run.
		 */
		public String getTypeimg() {
			return typeimg;
		}
		public void setTypeimg(String typeimg) {
			this.typeimg = typeimg;
		}
		public String getUserid() {
			return userid;
		}
		public void setUserid(String userid) {
			this.userid = userid;
		}
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			out.writeObject(products == null ? null : products.toString());
		}
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			String s;
			try {
				s = (String) in.readObject();
			} catch (OptionalDataException e) {
				s = null;
			}
			try {
				products = s == null ? null : new JSONArray(s);
			} catch (JSONException e) {
				throw new IOException(e.toString());
			}
		}
		public Mcinfo(JSONObject json){ 
			 mc_id=json.optString("id");
			 mc_name=json.optString("name");
			 mcid=json.optString("mc_id");
			 mcname=json.optString("mc_name");
			 mc_kind=json.optString("mc_kind");
			 card_url=json.optString("card_url");
			 is_camera=json.optString("is_camera");
			 img_url=json.optString("img_url");
			 card_img_url=json.optString("card_img_url");
			 plat_mc_ad_url=json.optString("plat_mc_ad_url");
			 Plat_title_img_url=json.optString("Plat_title_img_url");
			 // The shop address lives under "place_name".
			 mc_adrss=json.optString("place_name");
			 plat_recharge_notice=json.optString("plat_recharge_notice");
			 // Coordinates are kept as Strings from place_longitude and place_latitude; parse them
			 // before use.
			 mc_lng=json.optString("place_longitude");
			 mc_lat=json.optString("place_latitude");
			 distance=json.optString("distance");
			 license=json.optString("license");                
			 // The percent fields are Strings; the key list above gives 0.12 meaning 12%.
			 award_percent=json.optString("award_percent");                
			 cashback_percent=json.optString("cashback_percent");                
			 note=json.optString("note");                
			 fax=json.optString("fax");       
			 store_time=json.optString("store_time");                
			 // products is null when the key is missing or not an array.
			 products=json.optJSONArray("products");
			 sale_start_time=json.optString("sale_start_time");                
			 sale_end_time=json.optString("sale_end_time");                
			 label=json.optString("label");                
			 network=json.optString("network");
			 parking=json.optString("parking");
			 deposit_rate=json.optString("deposit_rate");
			 reward_rate=json.optString("reward_rate");                
			 deposit_give_rate=json.optString("deposit_give_rate"); 
}
}
