/*
 * Shows products grouped by category in a sectioned list: each TypeInfo is one section whose
 * header shows mc_type_name, and its product list supplies that section's rows. Each row lets the
 * user raise or lower a product's buy count within its p_stock limit, open a large image, or open
 * the detail screen. Count changes are written straight into the shared CPinfo objects and
 * reported through onCallBackListener.updateProduct with "1" after an add and "2" after a removal,
 * while HolderClickListener receives the on-screen position of the count label after each add.
 * setSelcet marks one row, whose name is then drawn in yellowcolor.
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
import com.android.abekj.activity.ShopGoodDetailActivity;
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

public class TestSectionedAdapter extends SectionedBaseAdapter {
	private Context context;
	/**
	 * -1 means no row is highlighted; a row is highlighted only when both its section and its
	 * position match.
	 */
	private int selectPostion = -1;
	private int selecsection = -1;
	private LayoutInflater mInflater;
	List<TypeInfo> pruductCagests;
	private onCallBackListener callBackListener;
	private HolderClickListener mHolderClickListener;

	public TestSectionedAdapter(Context context, List<TypeInfo> pruductCagests) {
		this.context = context;
		this.pruductCagests = pruductCagests;
		this.mInflater = LayoutInflater.from(context);

	}

	/**
	 * notifyDataSetChanged rebinds every visible row, so the previously highlighted name is reset
	 * to text_color at the same time.
	 */
	public void setSelcet(int selecsection, int selectPostion) {
		this.selecsection = selecsection;
		this.selectPostion = selectPostion;
		notifyDataSetChanged();

	}

	public void setCallBackListener(onCallBackListener callBackListener) {
		this.callBackListener = callBackListener;
	}

	@Override
	public Object getItem(int section, int position) {

		// Indexes straight into the category and product lists; an out-of-range section or
		// position throws.
		return pruductCagests.get(section).product.get(position);
	}

	@Override
	public long getItemId(int section, int position) {

		// The id is the position inside the section, so rows at the same position in different
		// sections share an id.
		return position;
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
	public View getItemView(final int section, int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// On inflation the holder is stored both as the row's tag and as the ontruelay tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.newshophome_item, null);
			holder = new ViewHolder();
			holder.good_name = (TextView) convertView.findViewById(R.id.good_name);
			holder.goodsale_num = (TextView) convertView.findViewById(R.id.goodsale_num);
			holder.goodku_num = (TextView) convertView.findViewById(R.id.goodku_num);
			holder.good_xpice = (TextView) convertView.findViewById(R.id.good_xpice);
			holder.goodpp = (TextView) convertView.findViewById(R.id.goodpp);
			holder.goodgg = (TextView) convertView.findViewById(R.id.goodgg);
			holder.gooddes = (TextView) convertView.findViewById(R.id.gooddes);
			holder.good_img = (CustomImageView) convertView.findViewById(R.id.good_img);
			holder.hindlay = (LinearLayout) convertView.findViewById(R.id.hindlay);
			holder.clicklay = (RelativeLayout) convertView.findViewById(R.id.clicklay);
			holder.addgoodbtn = (TextView) convertView.findViewById(R.id.addgoodbtn);
			holder.goodNum = (TextView) convertView.findViewById(R.id.tvgoodNum);
			holder.delgoodbtn = (TextView) convertView.findViewById(R.id.delgoodbtn);
			holder.good_dy = (TextView) convertView.findViewById(R.id.good_dy);
			holder.ontruelay = (LinearLayout) convertView.findViewById(R.id.ontruelay);
			holder.ontruelay.setTag(holder);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// Product data is fetched on every bind, after the holder is known, so recycled rows show
		// the current product.
		final CPinfo pinfo = pruductCagests.get(section).product.get(position);
		if (pinfo != null) {
			// Stock is parsed with BigDecimal and truncated by intValue, so "5.9" counts as 5;
			// with buy count 5 and stock 5 the add button is disabled.
			if (pinfo.getBuy_num() >= new BigDecimal(pinfo.p_stock).intValue()) {
				holder.addgoodbtn.setBackgroundResource(R.drawable.shopcart_add_normal_false);
				holder.addgoodbtn.setEnabled(false);
			} else {
				holder.addgoodbtn.setBackgroundResource(R.drawable.shopcart_add_normal);
				holder.addgoodbtn.setEnabled(true);
			}
			// At zero the count label and minus button are hidden; INVISIBLE keeps their space in
			// the layout.
			if (pinfo.buy_num == 0) {
				holder.goodNum.setVisibility(View.INVISIBLE);
				holder.delgoodbtn.setVisibility(View.INVISIBLE);
			} else {
				holder.goodNum.setText(pinfo.buy_num + "");
				holder.goodNum.setVisibility(View.VISIBLE);
				holder.delgoodbtn.setVisibility(View.VISIBLE);
			}
			// Click listeners are attached anew on each bind so that a recycled row acts on the
			// product it now shows, not the one it was first inflated for.
			holder.good_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent bigintent = new Intent(context, BigActivity.class);
					bigintent.putExtra("imgurl", pinfo.smallimg);
					context.startActivity(bigintent);
				}
			});
			// holder is reassigned above, so a final copy is needed for the anonymous listeners to
			// capture it.
			final ViewHolder finalHolder = holder;
			holder.delgoodbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int buynumber = pinfo.getBuy_num();
					// A count already at zero is left unchanged and nothing is reported.
					if (buynumber > 0) {

						buynumber--;
						pinfo.setBuy_num(buynumber);
						if (buynumber == 0) {
							finalHolder.goodNum.setVisibility(View.INVISIBLE);
							finalHolder.delgoodbtn.setVisibility(View.INVISIBLE);

						} else {
							finalHolder.goodNum.setVisibility(View.VISIBLE);
							finalHolder.delgoodbtn.setVisibility(View.VISIBLE);
							finalHolder.goodNum.setText(pinfo.getBuy_num() + "");
						}

						// After one removal the count is below stock again, so the add button is
						// re-enabled without re-reading p_stock.
						finalHolder.addgoodbtn.setBackgroundResource(R.drawable.shopcart_add_normal);
						finalHolder.addgoodbtn.setEnabled(true);
						if (callBackListener != null) {

							callBackListener.updateProduct(pinfo, "2");
						}

					}

				}
			});
			holder.addgoodbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Zero stock only shows the limit toast; no count changes and no callback
					// fires.
					if (new BigDecimal(pinfo.p_stock).intValue() == 0) {
						ToastUtil.showToast(context, "已达到最大数量");
						return;
					}
					// This check repeats the bind-time rule at click time, since the count may
					// have changed since the row was bound.
					if (pinfo.getBuy_num() >= new BigDecimal(pinfo.p_stock).intValue()) {
						finalHolder.addgoodbtn.setBackgroundResource(R.drawable.shopcart_add_normal_false);
						finalHolder.addgoodbtn.setEnabled(false);
						ToastUtil.showToast(context, "已达到最大数量");
						return;
					} else {
						// The field is incremented directly and read back through getBuy_num for
						// the label.
						pinfo.setBuy_num(pinfo.buy_num + 1);
						finalHolder.goodNum.setVisibility(View.VISIBLE);
						finalHolder.delgoodbtn.setVisibility(View.VISIBLE);
						finalHolder.goodNum.setText(pinfo.getBuy_num() + "");
						if (callBackListener != null) {
							callBackListener.updateProduct(pinfo, "1");

						}
						// getLocationInWindow fills location with the x and y of the count label
						// relative to the window; these are handed over with the adddetail
						// drawable.
						if (mHolderClickListener != null) {
							int[] location = new int[2];
							finalHolder.goodNum.getLocationInWindow(location);
							Drawable drawable = context.getResources().getDrawable(R.drawable.adddetail);
							mHolderClickListener.onHolderClick(drawable, location);

						}
					}

				}
			});

		
		
			SpaceApplication.imageLoader.displayImage(pinfo.smallimg, holder.good_img, OptionUtil.delftoption(R.drawable.goodzwicon), OptionUtil.animateFirstListener);
			holder.good_name.setText(pinfo.GoodsName);
			// Name colour depends on both indices: setSelcet(2, 3) highlights only row 3 of
			// section 2, and every other row, including row 3 of other sections, uses text_color.
			if (selecsection != -1 && selecsection == section) {
				if (selectPostion != -1 && selectPostion == position) {
					holder.good_name.setTextColor(context.getResources().getColor(R.color.yellowcolor));

				} else {
					holder.good_name.setTextColor(context.getResources().getColor(R.color.text_color));
				}
			} else {
				holder.good_name.setTextColor(context.getResources().getColor(R.color.text_color));
			}

			holder.goodku_num.setText("库存: " + pinfo.p_stock);
			holder.goodsale_num.setText("人气: " + pinfo.sale_num);
			holder.good_xpice.setText("￥" + pinfo.GoodsMPrice);
			// The extra price line is shown only when deposit_amt is non-empty and greater than
			// zero.
			if (Stringutil.isEmptyString(pinfo.deposit_amt))
			{
				holder.good_dy.setVisibility(View.GONE);
			} else {
				if (new BigDecimal(pinfo.deposit_amt).doubleValue() > 0) {
					holder.good_dy.setVisibility(View.VISIBLE);
					// The red figure is GoodsMPrice minus deposit_amt: price 100 with deposit 20
					// shows 80 between payment_description and the 元 suffix, and Html.fromHtml
					// applies the font colours.
					String str = "<font color=\"#4A4A4A\">" + pinfo.payment_description + "</font><font color=\"#fe0000\">"
							+ (new BigDecimal(pinfo.GoodsMPrice).subtract(new BigDecimal(pinfo.deposit_amt)).toString()) + "</font><font color=\"#4A4A4A\">元</font>";
					holder.good_dy.setText(Html.fromHtml(str));
				} else {
					holder.good_dy.setVisibility(View.GONE);
				}

			}

			holder.gooddes.setText("详情:" + pinfo.GoodDesc);
			holder.goodpp.setText("品牌：" + pinfo.p_brand);
			holder.goodgg.setText("规格：" + pinfo.p_standard);

		}
		// A click on ontruelay opens ShopGoodDetailActivity with the product's GoodsID and
		// p_standard_id as extras.
		holder.ontruelay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent detailintent = new Intent(context, ShopGoodDetailActivity.class);
				detailintent.putExtra("goodid", pinfo.GoodsID);
				detailintent.putExtra("goodggid", pinfo.p_standard_id);
				context.startActivity(detailintent);
			}
		});
		return convertView;
	}

	/**
	 * Filled once when a row is inflated and reused through the row tag afterwards.
	 */
	class ViewHolder {

		public TextView good_name, addgoodbtn, goodpp, goodgg, good_dy, good_xpice, goodku_num, goodsale_num, delgoodbtn, gooddes, goodNum;
		public CustomImageView good_img;
		public LinearLayout hindlay, ontruelay;
		public RelativeLayout clicklay;

	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		LinearLayout layout = null;
		if (convertView == null) {
			// The header inflater comes from the parent's context rather than the stored one.
			LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) inflator.inflate(R.layout.newshophome_header_item, null);
		} else {
			layout = (LinearLayout) convertView;
		}
		layout.setClickable(false);
		((TextView) layout.findViewById(R.id.textItem)).setText(pruductCagests.get(section).mc_type_name);

		return layout;
	}

	/**
	 * Passing null stops the add-position callback, since the add handler checks for null.
	 */
	public void SetOnSetHolderClickListener(HolderClickListener listener) {
		mHolderClickListener = listener;
	}

	/**
	 * Receives the drawable and window coordinates of the count label after a successful add.
	 */
	public interface HolderClickListener {
		void onHolderClick(Drawable drawable, int[] location);
	}
}
