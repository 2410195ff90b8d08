/*
 * Adapts a list of categories to a sectioned list: each TypeInfo is a section headed by its
 * mc_type_name, and its product list supplies the rows. getItemView reuses rows through a view
 * holder and shows stock, price, brand and other fields. Its plus and minus buttons change buy_num
 * directly on the CPinfo and update the row in place without a full refresh. Each change is
 * reported to the optional onCallBackListener, with "1" for an increase and "2" for a decrease. A
 * successful increase also passes a drawable and the count's window position to the optional
 * HolderClickListener. setSelcet highlights one product by section and position.
 */
package com.android.hmkj.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.abekj.activity.BigActivity;
import com.android.abekj.activity.IbeierShopGoodDeatilActivity;
import com.android.abekj.activity.SpaceApplication;
import com.android.hmkj.Listener.onCallBackListener;
import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.entity.TypeInfo;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.view.CustomImageView;
import com.android.ibeierbuy.R;

import java.math.BigDecimal;
import java.util.List;

public class IbeierShopAdapter  extends SectionedBaseAdapter{
	
	/**
	 * Read by index on every call, so the outer list and each section's product list must not be
	 * empty where a section or position is requested.
	 */
	List<TypeInfo> pruductCagests;
	private Context context;
	private int selectPostion=-1;//highlighted item position within the section
	private int selecsection=-1;//highlighted section
    private LayoutInflater mInflater;
	private onCallBackListener callBackListener;
	private HolderClickListener mHolderClickListener;

	    /**
	     * Both listeners start null and are optional. Every call that uses them checks for null.
	     */
	    public IbeierShopAdapter(Context context, List<TypeInfo> pruductCagests) {
	    	this.context=context;
	    	this.pruductCagests=pruductCagests;
	    	mInflater = LayoutInflater.from(context);
	    }
	    /**
	     * Rebinds the whole list so the old highlight clears and the new one shows.
	     */
	    public void setSelcet(int selecsection,int postion)
	    {
	    	this.selecsection=selecsection;
	    	this.selectPostion=postion;
	    	notifyDataSetChanged();
	    }

		public void setCallBackListener(onCallBackListener callBackListener) {
			this.callBackListener = callBackListener;
		}

		@Override
	    public Object getItem(int section, int position) {
	        // Rows are the CPinfo objects of the section's product list, returned as Object.
	        return pruductCagests.get(section).product.get(position);
	    }

	    @Override
	    public int getSectionCount() {
	        return pruductCagests.size();
	    }

	    @Override
	    public int getCountForSection(int section) {
	        return pruductCagests.get(section).product.size();

	    }

	    @Override
	    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder=null;
	    	if (convertView == null) {
	    		// A new row is inflated only when none is offered for reuse. Its holder is stored
	    		// as the tag and read back when the row is reused.
	    		convertView = mInflater.inflate(R.layout.newshophome_item, null);
	    		holder = new ViewHolder();
                holder.good_name=(TextView) convertView.findViewById(R.id.good_name);
                holder.goodsale_num=(TextView) convertView.findViewById(R.id.goodsale_num);
                holder.goodku_num=(TextView) convertView.findViewById(R.id.goodku_num);
                holder.good_xpice=(TextView) convertView.findViewById(R.id.good_xpice);
                holder.goodpp=(TextView) convertView.findViewById(R.id.goodpp);
                holder.goodgg=(TextView) convertView.findViewById(R.id.goodgg);
                holder.gooddes=(TextView) convertView.findViewById(R.id.gooddes);
	    		holder.good_img=(CustomImageView)convertView.findViewById(R.id.good_img);
	    	    holder.hindlay=(LinearLayout)convertView.findViewById(R.id.hindlay);
				holder.clicklay=(RelativeLayout)convertView.findViewById(R.id.clicklay);
				holder.addgoodbtn=(TextView)convertView.findViewById(R.id.addgoodbtn);
				holder.goodNum=(TextView)convertView.findViewById(R.id.tvgoodNum);
				holder.delgoodbtn=(TextView)convertView.findViewById(R.id.delgoodbtn);
				holder.good_dy=(TextView)convertView.findViewById(R.id.good_dy);
				holder.ontruelay=(LinearLayout)convertView.findViewById(R.id.ontruelay);
				holder.ontruelay.setTag(holder);
	    		convertView.setTag(holder);
			}else {
				holder= (ViewHolder)convertView.getTag();
			}
	    	// Listeners are replaced on every bind, so a reused row always acts on the product now
	    	// shown in it.
	    	final CPinfo pinfo= pruductCagests.get(section).product.get(position);
	    	if (pinfo!=null){
				// p_stock must be a numeric string, because BigDecimal throws on anything else.
				// Fractions are dropped, so "5.9" means 5. When the quantity already reaches
				// stock, the plus button is shown disabled.
				if(pinfo.getBuy_num()>=new BigDecimal(pinfo.p_stock).intValue()){
					holder.addgoodbtn.setBackgroundResource(R.drawable.shopcart_add_normal_false);
					holder.addgoodbtn.setEnabled(false);
				}else {
					holder.addgoodbtn.setBackgroundResource(R.drawable.shopcart_add_normal);
					holder.addgoodbtn.setEnabled(true);
				}
				// With nothing chosen, the count and minus button become invisible but keep their
				// space in the layout.
				if(pinfo.buy_num==0){
					holder.goodNum.setVisibility(View.INVISIBLE);
					holder.delgoodbtn.setVisibility(View.INVISIBLE);
				}else {
					holder.goodNum.setText(pinfo.buy_num+"");
					holder.goodNum.setVisibility(View.VISIBLE);
					holder.delgoodbtn.setVisibility(View.VISIBLE);
				}
				holder.good_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent=new Intent(context, BigActivity.class);
						intent.putExtra("imgurl",pinfo.smallimg);
						context.startActivity(intent);
					}
				});

				// A final copy is needed for the anonymous listeners to capture this holder.
				final ViewHolder finalHolder = holder;
				holder.delgoodbtn.setOnClickListener(new View.OnClickListener() {//decrease quantity
					@Override
					public void onClick(View view) {
						int goodnum= pinfo.getBuy_num();
						// A decrease happens only above zero. Dropping to zero hides the count and
						// minus button, and any decrease re-enables the plus button.
						if(goodnum>0){
							goodnum=goodnum-1;
							pinfo.setBuy_num(goodnum);
							if(goodnum==0){
								finalHolder.goodNum.setVisibility(View.INVISIBLE);
								finalHolder.delgoodbtn.setVisibility(View.INVISIBLE);
							}else {
								finalHolder.goodNum.setVisibility(View.VISIBLE);
								finalHolder.delgoodbtn.setVisibility(View.VISIBLE);
								finalHolder.goodNum.setText(pinfo.getBuy_num()+"");
							}
							finalHolder.addgoodbtn.setBackgroundResource(R.drawable.shopcart_add_normal);
							finalHolder.addgoodbtn.setEnabled(true);
							if(callBackListener!=null){
								callBackListener.updateProduct(pinfo,"2");
							}
						}
					}
				});
				holder.addgoodbtn.setOnClickListener(new View.OnClickListener() {//increase quantity
					@Override
					public void onClick(View view) {

						// Zero stock only shows a message and leaves the quantity unchanged.
						if (new BigDecimal(pinfo.p_stock).intValue()==0){
                            ToastUtil.showToast(context, "\u5df2\u8fbe\u5230\u6700\u5927\u6570\u91cf");
						}else {
							// At or above stock, the plus button is disabled here. Otherwise the
							// quantity grows by one. With stock 3 and quantity 2, a tap makes 3
							// and the button stays enabled until the next tap or the next bind
							// turns it off.
							if(pinfo.getBuy_num()>=new BigDecimal(pinfo.p_stock).intValue()){
								finalHolder.addgoodbtn.setBackgroundResource(R.drawable.shopcart_add_normal_false);
								finalHolder.addgoodbtn.setEnabled(false);
								ToastUtil.showToast(context, "\u5df2\u8fbe\u5230\u6700\u5927\u6570\u91cf");
							}else {
								pinfo.setBuy_num(pinfo.buy_num+1);
								finalHolder.goodNum.setVisibility(View.VISIBLE);
								finalHolder.delgoodbtn.setVisibility(View.VISIBLE);
								finalHolder.goodNum.setText(pinfo.getBuy_num()+"");
								if(callBackListener!=null){
									callBackListener.updateProduct(pinfo,"1");
								}
								if (mHolderClickListener!=null){
									// Filled by getLocationInWindow with the count view's x and y,
									// which are passed on together with the drawable.
									int[] adLocation = new int[2]; //window position of the quantity view
									finalHolder.goodNum.getLocationInWindow(adLocation);
									Drawable drawable=context.getResources().getDrawable(R.drawable.adddetail);
									mHolderClickListener.onHolderClick(drawable,adLocation);

								}
							}
						}
					}
				});
				SpaceApplication.imageLoader.displayImage(pinfo.smallimg, holder.good_img, OptionUtil
								.delftoption(R.drawable.goodzwicon),
						OptionUtil.animateFirstListener);

				holder.good_name.setText(pinfo.GoodsName);
				// The yellow highlight needs both the section and the position to match the
				// selection. Every other row is reset to the normal colour, because views are
				// reused.
				if (selecsection!=-1&&selecsection==section){
					if (selectPostion!=-1&&selectPostion==position){
						holder.good_name.setTextColor(context.getResources().getColor(R.color.yellowcolor));
					}else{
						holder.good_name.setTextColor(context.getResources().getColor(R.color.text_color));
					}
				}else{
					holder.good_name.setTextColor(context.getResources().getColor(R.color.text_color));
				}
				holder.goodku_num.setText("\u5e93\u5b58: "+pinfo.p_stock);
				holder.goodsale_num.setText("\u4eba\u6c14: "+pinfo.sale_num);
				holder.good_xpice.setText("\uffe5"+pinfo.GoodsMPrice);
				// The extra price line shows only for a non-empty deposit above zero. The amount
				// is GoodsMPrice minus deposit_amt in exact decimals, for example 100 minus 30.5
				// gives 69.5, shown between grey text in red through Html.fromHtml.
				if(!Stringutil.isEmptyString(pinfo.deposit_amt) && new BigDecimal(pinfo.deposit_amt).doubleValue()>0){
					holder.good_dy.setVisibility(View.VISIBLE);
					String pcie="<font color=\"#4A4A4A\">\u7528\u6d88\u8d39\u62b5\u7528\u91d1\u4ec5\u4ed8 </font>";
					String jgstr="<font color=\"#fe0000\">"+ new BigDecimal(pinfo.GoodsMPrice).subtract(new BigDecimal(pinfo.deposit_amt))+"</font>";
					String yuan="<font color=\"#4A4A4A\">\u5143</font>";
					String deposit_amtstr = pcie+jgstr+yuan;
					holder.good_dy.setText(Html.fromHtml(deposit_amtstr));
				}else {
					holder.good_dy.setVisibility(View.GONE);
				}
				holder.gooddes.setText("\u8be6\u60c5:"+pinfo.GoodDesc);
				holder.goodpp.setText("\u54c1\u724c\uff1a"+pinfo.p_brand);
				holder.goodgg.setText("\u89c4\u683c\uff1a"+pinfo.p_standard);
			}
			// Opens the detail screen with the product's id and its standard id.
			holder.ontruelay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent=new Intent(context, IbeierShopGoodDeatilActivity.class);
					intent.putExtra("goodid",pinfo.GoodsID);
					intent.putExtra("goodggid",pinfo.p_standard_id);
					context.startActivity(intent);
				}
			});

	        return convertView;
	    }


		/**
		 * Pass null to stop the callbacks after an increase.
		 */
		public void  SetOnSetHolderClickListener(HolderClickListener listener){
			mHolderClickListener=listener;
		}
	    @Override
	    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
	        LinearLayout layout = null;
	        if (convertView == null) {
	            LayoutInflater inflator = (LayoutInflater) parent.getContext()
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            layout = (LinearLayout) inflator.inflate(R.layout.newshophome_header_item, null);
	        } else {
	            layout = (LinearLayout) convertView;
	        }
	        layout.setClickable(false);
	        ((TextView) layout.findViewById(R.id.textItem)).setText(pruductCagests.get(section).mc_type_name);
            return layout;
	    }

	    @Override
	    public long getItemId(int section, int position) {
	        // Returns the position within the section, so ids repeat from one section to the next.
	        return position;
	    }
	/**
	 * Holds one row's views so that reuse skips the lookups.
	 */
	class ViewHolder{
		public TextView good_name;
		public TextView goodsale_num;
		public TextView goodku_num;
		public TextView goodpp;
		public TextView good_xpice;
		public TextView goodgg;
		public TextView gooddes;
		public CustomImageView good_img;
		public LinearLayout hindlay;
		public RelativeLayout clicklay;
		public TextView good_dy;
		public TextView goodNum;
		public TextView delgoodbtn;
		public TextView addgoodbtn;
		public LinearLayout ontruelay;
	}
	/**
	 * Called after a successful increase with a drawable and the window x and y of the row's
	 * quantity view.
	 */
	public interface HolderClickListener{
		public void onHolderClick(Drawable drawable,int[] location);
	}

}
