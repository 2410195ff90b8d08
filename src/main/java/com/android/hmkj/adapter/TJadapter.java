/*
 * Binds a list of CPinfo products to rows of the homegood_item layout for an AdapterView. The list
 * passed to the constructor is kept by reference and read on every call, so getCount, getItem and
 * getView always reflect what the caller currently holds in it. getView inflates a row only when
 * no recycled row is offered, caches its child views in a ViewHolder stored as the row's tag, and
 * then refills image, texts and a distance label converted between metres and kilometres.
 */
package com.android.hmkj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.abekj.activity.SpaceApplication;
import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.view.CustomImageView;
import com.android.ibeierbuy.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TJadapter extends BaseAdapter {
    private Context mContext;
    /**
     * The empty list is replaced by the constructor argument; if null is passed, getCount reports
     * 0 and getItem returns null, but getView would still throw.
     */
    private List<CPinfo> mListData = new ArrayList<CPinfo>();

    public TJadapter(Context context, List<CPinfo> mListData) {
        this.mContext = context;
        this.mListData = mListData;

    }

    @Override
    public int getCount() {
        if (mListData != null) {
            return this.mListData.size();
        } else {
            return 0;
        }

    }

    @Override
    public Object getItem(int position) {
        if (mListData != null) {
            return this.mListData.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot be used to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;
        final CPinfo pinfo = mListData.get(position);
        View view = null;
        // A null convertView means no recycled row is available; recycled rows already carry the
        // holder set as their tag below, so the findViewById calls run once per inflated row.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            view = mInflater.inflate(R.layout.homegood_item,
                    null);
            holder.good_name = (TextView) view
                    .findViewById(R.id.goodname);
            holder.goodsale_num = (TextView) view
                    .findViewById(R.id.goodsalenum);

            holder.good_xpice = (TextView) view
                    .findViewById(R.id.goodprice);

            holder.gooddes = (TextView) view
                    .findViewById(R.id.gooddes);
            holder.good_img = (CustomImageView) view
                    .findViewById(R.id.goodimg);
            holder.tvdistan = (TextView) view
                    .findViewById(R.id.tvdistan);
            holder.goodyrice= (TextView) view
                    .findViewById(R.id.goodyrice);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // The image is loaded through the shared SpaceApplication.imageLoader, with display
        // options built from the goodzwicon drawable.
        SpaceApplication.imageLoader.displayImage(pinfo.bigimg, holder.good_img, OptionUtil.delftoption(R.drawable.goodzwicon), OptionUtil.animateFirstListener);
        holder.good_name.setText(pinfo.GoodsName);
        holder.goodsale_num.setText("已售: " +pinfo.sale_num);
        holder.good_xpice.setText("￥" + pinfo.GoodsMPrice);
        holder.goodyrice.setText("原价:" + pinfo.GoodsPrice);

        // When Stringutil.isEmptyString returns true the value is printed as metres without
        // parsing; otherwise it is parsed by BigDecimal, so a non-numeric string throws
        // NumberFormatException.
        if( Stringutil.isEmptyString (pinfo.StoreDisce)){
            holder.tvdistan.setText("离我"+pinfo.StoreDisce+" m");
        }
        else
        {
            if ( new BigDecimal(pinfo.StoreDisce).floatValue()>=1000){
                // Metres become kilometres rounded to two decimals: 1234 gives 123.4, rounds to
                // 123, divides to 1.23 and shows as 1.23km; 1000 shows as 1.00km.
                float f=Math.round(  new BigDecimal(pinfo.StoreDisce).floatValue()/10)/100.0f;
                DecimalFormat df=new DecimalFormat("0.00");
                holder.tvdistan.setText("离我"+df.format(f)+"km");
            }
            else
            {
                // Below 1000 the original string is shown unchanged, so 999.5 stays 999.5 m.
                holder.tvdistan.setText("离我"+pinfo.StoreDisce+" m");
            }

        }

        holder.gooddes.setText( pinfo.GoodDesc);

        return view;
    }

    /**
     * Holds the row's child views so recycled rows skip repeated findViewById lookups.
     */
    class ViewHolder {
        TextView good_name;
        TextView goodsale_num;
        TextView good_xpice;
        CustomImageView good_img;
        TextView gooddes;
        TextView tvdistan;
        TextView goodyrice;
    }
}
