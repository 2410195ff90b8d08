/*
 * Binds a list of nearby shops (Mcinfo) into BaseAdapter rows. Each row shows the shop's name,
 * address, opening hours, label, a license image and a distance in metres or kilometres. A row can
 * also hold a nested list of product sub-views built from the item's products JSON array, and a
 * header strip toggles that list open or closed. Child views are looked up once per inflated row,
 * cached in a ViewHolder kept in the view's tag, and refilled on every getView call.
 */
package com.android.hmkj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.abekj.activity.SpaceApplication;
import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.entity.Mcinfo;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.view.CustomImageView;
import com.android.ibeierbuy.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NearShopAdapter extends BaseAdapter {
    /**
     * The constructor replaces this with the caller's list, so the adapter shares it, and later
     * changes show after notifyDataSetChanged.
     */
    private List<Mcinfo> mcinfos = new ArrayList<>();
    private Context context;

    public NearShopAdapter(Context context, List<Mcinfo> mcinfos) {
        this.mcinfos = mcinfos;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mcinfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mcinfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only a fresh row inflates the layout and finds its children. A recycled row reuses the
        // holder from its tag, so every field below must be set on every bind or it keeps the
        // previous shop's value.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).
                    inflate(R.layout.near_shop_item, null);
            viewHolder.mcname = (TextView) convertView.findViewById(R.id.tvmcname);
            viewHolder.tvmccon = (TextView) convertView.findViewById(R.id.tvmccon);
            viewHolder.shopimg = (CustomImageView) convertView.findViewById(R.id.shopimg);
            viewHolder.contentlay = (LinearLayout) convertView.findViewById(R.id.contentlay);
            viewHolder.tvmcdisce = (TextView) convertView.findViewById(R.id.tvmcdisce);
            viewHolder.tvshoptime = (TextView) convertView.findViewById(R.id.tvshoptime);
            viewHolder.tvmcadrss = (TextView) convertView.findViewById(R.id.tvmcadrss);
            viewHolder.guidlay = (LinearLayout) convertView.findViewById(R.id.guidlay);
            viewHolder.tvguid = (TextView) convertView.findViewById(R.id.tvguid);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Mcinfo mcinfo = mcinfos.get(position);
        viewHolder.mcname.setText(mcinfo.mc_name);
        viewHolder.tvmcadrss.setText(mcinfo.mc_adrss);
        // An empty distance skips parsing and is shown as it is with a metre suffix. A non-empty
        // value that BigDecimal cannot parse throws NumberFormatException.
        if (!Stringutil.isEmptyString(mcinfo.distance)) {
            if (new BigDecimal(mcinfo.distance)
                    .floatValue() >= 1000) {
                // metres to kilometres, rounded to two decimals
                float fuandist = Math.round(new BigDecimal(mcinfo.distance)
                        .floatValue() / 10);
                // Example: 1234 metres gives 123.4 after dividing by 10, which Math.round makes
                // 123; dividing by 100 gives 1.23, shown as "1.23km". A distance of 999 takes the
                // metre branch and shows "999 m".
                float uionDist = fuandist / 100;
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                String showstr2 = decimalFormat.format(uionDist) + "km";
                viewHolder.tvmcdisce.setText("距离 " + showstr2);
            } else {
                viewHolder.tvmcdisce.setText("距离 " + mcinfo.distance + " m");

            }
        } else {
            viewHolder.tvmcdisce.setText("距离 " + mcinfo.distance + " m");
        }

        // The shop image is loaded from the license field through the shared image loader, with a
        // placeholder drawable.
        SpaceApplication.imageLoader.displayImage(mcinfo.license, viewHolder.shopimg,
                OptionUtil.delftoption(R.drawable.goodzwicon),
                OptionUtil.animateFirstListener);

        viewHolder.tvshoptime.setText(mcinfo.sale_start_time + "-" + mcinfo.sale_end_time);
        viewHolder.tvmccon.setText(mcinfo.label);
        // Copied to an effectively final local so the anonymous listener can capture it.
        ViewHolder finalViewHolder1 = viewHolder;
        // Each tap toggles the product panel using flag. The flag lives on the holder, so it
        // belongs to the row view, not to the shop. When flag is true, the next tap shows the
        // panel and sets the up arrow; when false, it hides the panel and sets the down arrow.
        // Each bind replaces the previous listener.
        viewHolder.guidlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalViewHolder1.flag) {
                    finalViewHolder1.contentlay.setVisibility(View.VISIBLE);
                    finalViewHolder1.tvguid.setBackgroundResource(R.drawable.nearup);
                    finalViewHolder1.flag = false;
                } else {
                    finalViewHolder1.contentlay.setVisibility(View.GONE);
                    finalViewHolder1.tvguid.setBackgroundResource(R.drawable.neardown);
                    finalViewHolder1.flag = true;
                }
            }
        });
        // If the shop has products, the toggle shows and the panel starts open. removeAllViews
        // first clears sub-rows left by a recycled view's previous shop, then one inflated sub-row
        // is added per product. With no products, both views are emptied and hidden.
        if (mcinfo.products != null && mcinfo.products.length() > 0) {
            viewHolder.guidlay.setVisibility(View.VISIBLE);
            viewHolder.contentlay.setVisibility(View.VISIBLE);
            viewHolder.contentlay.removeAllViews();
            for (int i = 0; i < mcinfo.products.length(); i++) {
                // Each entry is read as a JSON object and wrapped in CPinfo, which supplies the
                // name, description, image, sales count and price.
                JSONObject jsonObject = mcinfo.products.optJSONObject(i);
                CPinfo cPinfo = new CPinfo(jsonObject);
                View shopview = LayoutInflater.from(context).
                        inflate(R.layout.near_shop_secd_item, null);
                TextView good_name = (TextView) shopview.findViewById(R.id.good_name);
                TextView goodsale_num = (TextView) shopview.findViewById(R.id.goodsale_num);
                TextView goodzkice = (TextView) shopview.findViewById(R.id.good_xpice);
                TextView gooddes = (TextView) shopview.findViewById(R.id.gooddes);
                CustomImageView good_img = (CustomImageView) shopview.findViewById(R.id.good_img);
                gooddes.setText(cPinfo.GoodDesc);
                SpaceApplication.imageLoader.displayImage(cPinfo.smallimg, good_img,
                        OptionUtil.delftoption(R.drawable.goodzwicon),
                        OptionUtil.animateFirstListener);
                good_name.setText(cPinfo.GoodsName);
                goodsale_num.setText("已售: " + cPinfo.sale_num);
                goodzkice.setText("￥" + cPinfo.GoodsMPrice);
                viewHolder.contentlay.addView(shopview);
            }
        } else {
            viewHolder.contentlay.removeAllViews();
            viewHolder.guidlay.setVisibility(View.GONE);
            viewHolder.contentlay.setVisibility(View.GONE);

        }
        return convertView;
    }

    class ViewHolder {
        public boolean flag = true;
        public LinearLayout guidlay;
        public LinearLayout contentlay;
        public TextView mcname;
        public TextView tvmcadrss;
        public TextView tvshoptime;
        public CustomImageView shopimg;
        public TextView tvmccon;
        public TextView tvmcdisce;
        public TextView tvguid;

    }
}
