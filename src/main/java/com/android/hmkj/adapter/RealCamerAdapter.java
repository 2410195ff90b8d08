/*
 * Fills BaseAdapter rows for a list of shops (Mcinfo) with a license image, name, label, address,
 * distance text and a deposit give rate shown as a percentage. It keeps the caller's list by
 * reference and caches each row's children in a holder stored in the view's tag. Distances use the
 * same metre and kilometre formatting as the nearby-shop list, and there are no nested products.
 */
package com.android.hmkj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.abekj.activity.SpaceApplication;
import com.android.hmkj.entity.Mcinfo;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.view.CustomImageView;
import com.android.ibeierbuy.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RealCamerAdapter extends BaseAdapter {
    /**
     * The constructor replaces this with the caller's list, so changes to that list show after
     * notifyDataSetChanged.
     */
    private List<Mcinfo> mcinfos = new ArrayList<>();
    private Context context;

    public RealCamerAdapter(Context context, List<Mcinfo> mcinfos) {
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
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row inflates realcamer_item once and caches its children in the holder. A recycled
        // row reads the holder back from its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).
                    inflate(R.layout.realcamer_item, null);
            viewHolder.mcname = (TextView) convertView.findViewById(R.id.tvmcname);
            viewHolder.tvmccon = (TextView) convertView.findViewById(R.id.tvmccon);
            viewHolder.shopimg1 = (CustomImageView) convertView.findViewById(R.id.shopimg1);
            viewHolder.tvmcper = (TextView) convertView.findViewById(R.id.tvmcper);
            viewHolder.tvmcdisce = (TextView) convertView.findViewById(R.id.tvmcdisce);
            viewHolder.shopadrss = (TextView) convertView.findViewById(R.id.shopadrss);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Mcinfo mcinfo = mcinfos.get(position);
        SpaceApplication.imageLoader.displayImage(mcinfo.license, viewHolder.shopimg1,
                OptionUtil.delftoption(R.drawable.goodzwicon),
                OptionUtil.animateFirstListener);
        viewHolder.mcname.setText(mcinfo.mc_name);

        // An empty distance is shown raw with " m", and a non-empty one must parse as a number.
        // Example: 2500 metres gives 250 after dividing by 10 and rounding, then 2.5, shown as
        // "2.50km".
        if (!Stringutil.isEmptyString(mcinfo.distance)) {
            if (new BigDecimal(mcinfo.distance)
                    .floatValue() >= 1000) {
                // metres to kilometres, rounded to two decimals
                float fuandist = Math.round(new BigDecimal(mcinfo.distance)
                        .floatValue() / 10);
                float uionDist = fuandist / 100;
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                String showstr2 = decimalFormat.format(uionDist) + "km";
                viewHolder.tvmcdisce.setText("距离  " + showstr2);
            } else {
                viewHolder.tvmcdisce.setText("距离  " + mcinfo.distance + " m");
            }
        } else {
            viewHolder.tvmcdisce.setText("距离  " + mcinfo.distance + " m");
        }

        // Puts a percent sign after deposit_give_rate, following the prefix character, so a rate
        // of 5 reads as 5%.
        viewHolder.tvmcper.setText("赠" + mcinfo.deposit_give_rate + "%");
        viewHolder.tvmccon.setText(mcinfo.label);
        viewHolder.shopadrss.setText(mcinfo.mc_adrss);
        return convertView;
    }

    class ViewHolder {
        public CustomImageView shopimg1;
        public TextView mcname;
        public TextView shopadrss;
        public TextView tvmccon;
        public TextView tvmcper;
        public TextView tvmcdisce;
    }
}
