/*
 * Product record built from a JSON object, with most values kept as Strings read by optString and
 * exposed both as public fields and through getters and setters. The three org.json members
 * (standards, standardRatios and pBanner) are transient because those types are not Serializable.
 * writeObject stores them as JSON text after the default fields, and readObject parses them back
 * in the same order, so an instance can pass through Java serialization intact. byteToDrawable
 * turns Base64 image text into a Drawable.
 */
package com.android.hmkj.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CPinfo implements Serializable{
	/**
	 * Changing this value makes previously serialized instances fail to load with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 5414822606365791666L;
		public  String GoodsID;
		public  String smallimg;
		public  String bigimg;
		/**
		 * Set by optInt, so it is 0 when "buy_num" is absent or not numeric.
		 */
		public  int buy_num;
		public  String GoodsName;
		public  String GoodDesc;
		public  String GoodsPrice;
		public  String GoodsMPrice;
		public  String goodcode;
		public String p_brand;
		public String StroeID;
		/**
		 * 是否已对比，1-否，2-是
		 */
		public String is_contrast;
		public String mc_kind;
		/**
		 * Filled from "standards"; null when the key is missing or not an array, and rebuilt by
		 * readObject after deserialization.
		 */
		public transient JSONArray arrays;
		/**
		 * Same handling as arrays, from the "standardRatios" key.
		 */
		public transient JSONArray bjarrays;
		public  String p_standard_id;
		public  String p_standard;
		public  String p_stock;//库存
		public  String StoreName;
		public  String StoreDisce;
		public  String p_type_id;
		public  String p_id;
		/**
		 * Boxed, but the JSON constructor always sets it: true only when "p_status" is exactly
		 * "0", and false for any other value or a missing key. The no-argument constructor leaves
		 * it null.
		 */
		public Boolean IsOnline;
		public  String show_img_1;public  String show_img_2;public  String show_img_3;
		/**
		 * 数量
		 */
		  public int num;
		  public int getBuy_num() {
			return buy_num;
		}
		public void setBuy_num(int buy_num) {
			this.buy_num = buy_num;
		}
		public String getGoodsMPrice() {
			return GoodsMPrice;
		}
		public void setGoodsMPrice(String goodsMPrice) {
			GoodsMPrice = goodsMPrice;
		}
		public void setNum(int num) {
			this.num = num;
		}
		public int getNum() {
			return num;
		}
		/**
		 * 返佣金额
		 */
	public String p_rebate_amt;//返佣金额            
	public String sale_num;//已索
	public String userid;
	public String getUserid() {
			return userid;
		}
		public void setUserid(String userid) {
			this.userid = userid;
		}
	public boolean isIscheck() {
		return ischeck;
	}
	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}
	public boolean ischeck;
	/**
	 * Separate from ischeck: isIscheck and setIscheck touch only the lowercase field, and neither
	 * constructor sets either one.
	 */
	public boolean Ischeck;
	/**
	 * From the "pBanner" key via optJSONObject, so null when absent or not an object.
	 */
	public transient JSONObject pBanner;
	public String deposit_balance;
	public String deposit_give_amt;
	public String contrast_url;
	public String payment_description;
	public  String deposit_amt;
	public  String p_sp_end_time;
	public  String p_sp_start_time;
	public String getDeposit_amt() {
			return deposit_amt;
		}
		public void setDeposit_amt(String deposit_amt) {
			this.deposit_amt = deposit_amt;
		}
	public String getP_standard_id() {
		return p_standard_id;
	}
	public void setP_standard_id(String p_standard_id) {
		this.p_standard_id = p_standard_id;
	}
	/**
	 * 是否选中，1是，0否
	 */
	public String is_select;
	public String getUserphone() {
		return userphone;
	}
	public void setUserphone(String userphone) {
		this.userphone = userphone;
	}
	/**
	 * userphone, reg_url, addphone, typename, the acount fields, addtype and orderno are never
	 * read from JSON here; they stay null unless their setters run.
	 */
	public  String userphone;
	public String getReg_url() {
		return reg_url;
	}
	public void setReg_url(String reg_url) {
		this.reg_url = reg_url;
	}
	public String reg_url;
	public  String share_deposit_amt;//分享后开店单价
	public String getShare_deposit_amt() {
		return share_deposit_amt;
	}
	public void setShare_deposit_amt(String share_deposit_amt) {
		this.share_deposit_amt = share_deposit_amt;
	}
	public  String p_frist_amt;//默认开店单价
	public String getP_frist_amt() {
		return p_frist_amt;
	}
	public void setP_frist_amt(String p_frist_amt) {
		this.p_frist_amt = p_frist_amt;
	}
	public  String send_fee;//商品邮费
	public  String p_insure_amt;//商品保费
	public  String stage_pay;//月租金
	public  String show_detail;
	public String getSend_fee() {
		return send_fee;
	}
	public void setSend_fee(String send_fee) {
		this.send_fee = send_fee;
	}
	public String getP_insure_amt() {
		return p_insure_amt;
	}
	public void setP_insure_amt(String p_insure_amt) {
		this.p_insure_amt = p_insure_amt;
	}
	public String getAddphone() {
		return addphone;
	}
	public void setAddphone(String addphone) {
		this.addphone = addphone;
	}
	public String getTypename() {
		return typename;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}
	public String addphone;
	public String typename;
	public String getAcountadrss() {
		return acountadrss;
	}
	public void setAcountadrss(String acountadrss) {
		this.acountadrss = acountadrss;
	}
	public String acountname,acountadrss,addtype;
	public String getAcountname() {
		return acountname;
	}
	public void setAcountname(String acountname) {
		this.acountname = acountname;
	}
	public String getAddtype() {
		return addtype;
	}
	public void setAddtype(String addtype) {
		this.addtype = addtype;
	}
	public String orderno;
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public String getP_standard() {
		return p_standard;
	}
	public void setP_standard(String p_standard) {
		this.p_standard = p_standard;
	}
	public String getSmallimg() {
		return smallimg;
	}
	public void setSmallimg(String smallimg) {
		this.smallimg = smallimg;
	}
	public String getGoodsID() {
		return GoodsID;
	}
	public void setGoodsID(String goodsID) {
		GoodsID = goodsID;
	}            
	/**
	 * Leaves every field at its Java default (null, 0 or false), including IsOnline as null.
	 */
	public CPinfo(){
		
	}
	 public CPinfo(JSONObject json){  
		 payment_description=json.optString("payment_description");
		 contrast_url=json.optString("contrast_url");
		 deposit_give_amt=json.optString("deposit_give_amt");
		 deposit_balance=json.optString("deposit_balance");
		 deposit_amt=json.optString("deposit_amt");
		 p_id=json.optString("p_id");
		 // The item's own "id" goes to GoodsID while "p_id" is kept separately in p_id, and
		 // "mc_id" and "mc_name" become StroeID and StoreName.
		 GoodsID=json.optString("id");
		 StroeID=json.optString("mc_id");
		 StoreName=json.optString("mc_name");
		 StoreDisce=json.optString("distance");
		 is_contrast=json.optString("is_contrast");
		 goodcode=json.optString("p_code");
		 p_type_id=json.optString("p_type_id");
		 GoodsName=json.optString("p_name");
		 GoodDesc=json.optString("p_describe");
         GoodsPrice=json.optString("p_price");
         GoodsMPrice=json.optString("p_m_price");
         mc_kind=json.optString("mc_kind");
         // optString returns a non-null string, so calling equals here cannot throw; a missing key
         // gives "" and therefore false.
         IsOnline=json.optString("p_status").equals("0");
         is_select=json.optString("is_select");
         bigimg=json.optString("show_img_url");
         smallimg=json.optString("show_img_url_short");
         show_img_1=json.optString("show_img_1");
         show_img_2=json.optString("show_img_2");
         show_img_3=json.optString("show_img_3");
         p_rebate_amt=json.optString("p_rebate_amt");
		 p_brand=json.optString("p_brand");
		 p_standard=json.optString("p_standard");
		 p_standard_id=json.optString("p_standard_id");
         p_stock=json.optString("p_stock");
		 sale_num=json.optString("sale_num");
		 arrays=json.optJSONArray("standards");
		 bjarrays=json.optJSONArray("standardRatios");
		 buy_num=json.optInt("buy_num");
		 show_detail=json.optString("show_detail");
		 pBanner=json.optJSONObject("pBanner");
		 share_deposit_amt=json.optString("share_deposit_amt");
		 p_frist_amt=json.optString("p_frist_amt");
		 send_fee=json.optString("send_fee");
		 p_insure_amt=json.optString("p_insure_amt");
		 stage_pay=json.optString("stage_pay");
 }
	 
		/**
		 * Decodes the Base64 text (its bytes taken in the platform default charset) and wraps the
		 * resulting Bitmap. decodeByteArray returns null for bytes that are not an image, which
		 * gives a Drawable with no bitmap. A null argument throws NullPointerException, and
		 * malformed Base64 makes Base64.decode throw IllegalArgumentException.
		 */
		public Drawable byteToDrawable(String bytestring){
	        byte[] bytearray=Base64.decode(bytestring.getBytes(), Base64.DEFAULT);
	        Bitmap bitmap=null;
	        if(bytearray!=null){
	            bitmap=BitmapFactory.decodeByteArray(bytearray, 0, bytearray.length);
	            Drawable drawable=new BitmapDrawable(bitmap);
	            return drawable;
	        }else{
	            return null;
	        }
	    }
		/**
		 * Writes the default fields first, then three String-or-null values in the fixed order
		 * arrays, bjarrays, pBanner; readObject depends on that order.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			out.writeObject(arrays == null ? null : arrays.toString());
			out.writeObject(bjarrays == null ? null : bjarrays.toString());
			out.writeObject(pBanner == null ? null : pBanner.toString());
		}
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			// Read back in the same order they were written: standards, then standardRatios, then
			// pBanner.
			String a = (String) in.readObject();
			String b = (String) in.readObject();
			String p = (String) in.readObject();
			// Stored text that no longer parses as JSON surfaces as InvalidObjectException, which
			// fails the whole deserialization.
			try {
				arrays = a == null ? null : new JSONArray(a);
				bjarrays = b == null ? null : new JSONArray(b);
				pBanner = p == null ? null : new JSONObject(p);
			} catch (JSONException e) {
				throw new InvalidObjectException(e.getMessage());
			}
		}
		public String getP_stock() {
			return p_stock;
		}
		public void setP_stock(String p_stock) {
			this.p_stock = p_stock;
		}
}
