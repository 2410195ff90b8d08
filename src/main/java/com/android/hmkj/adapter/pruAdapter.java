/*
 * Lists Mcinfo shops in pru_item rows, showing name, address, distance, opening hours, note and an
 * image loaded from the license field. The list given to the constructor is used directly and read
 * on every call, so changes the caller makes appear on the next bind. getView inflates a row only
 * when no recycled row is offered and otherwise reuses the ViewHolder kept in the row's tag.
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

public class pruAdapter  extends BaseAdapter {
    private List<Mcinfo> mcinfos=new ArrayList<Mcinfo>();
    private Context context;
    public pruAdapter( Context context, List<Mcinfo> mcinfos) {

        this.mcinfos=mcinfos;
        this.context=context;
    }
    @Override
    public int getCount() {
        // There is no null check, so a null list passed to the constructor throws here.
        return this.mcinfos.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mcinfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {

        ViewHolder holder = null;
        View view=null;

        // Child lookups run only for newly inflated rows; recycled rows take the cached holder
        // from their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(context);
            view = mInflater.inflate(R.layout.pru_item, null);
            holder.mcname = (TextView) view
                    .findViewById(R.id.tvmcname);
            holder.tvmcdes = (TextView) view
                    .findViewById(R.id.tvmcdes);
            holder.shopimg= (CustomImageView) view
                    .findViewById(R.id.shopimg);
             holder.tvmcdisce=(TextView) view
                     .findViewById(R.id.tvmcdisce);
            holder.tvshoptime=(TextView) view
                    .findViewById(R.id.tvshoptime);

            holder.tvmcadrss=(TextView) view.findViewById(R.id.tvmcadrss);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view=convertView;

        }
        Mcinfo mcinfo=mcinfos.get(position);
        holder.mcname.setText(mcinfo.mc_name);
        holder.tvmcadrss.setText(mcinfo.mc_adrss);
        // When Stringutil.isEmptyString returns true the distance is shown as metres unparsed;
        // otherwise it is parsed with BigDecimal, which throws on non-numeric text.
        if( Stringutil.isEmptyString (mcinfo.distance)){
            holder.tvmcdisce.setText("距离 "+mcinfo.distance+" m");
        }
        else
        {

            if ( new BigDecimal(mcinfo.distance).floatValue()>=1000){
                // Metres are turned into kilometres with two decimals: 2500 gives 250, then
                // 2.50km; 1005 gives 100.5, which Math.round takes to 101, shown as 1.01km.
                float f=Math.round(  new BigDecimal(mcinfo.distance).floatValue()/10)/100.0f;
                DecimalFormat df=new DecimalFormat("0.00");
                holder.tvmcdisce.setText("距离 "+df.format(f)+"km");
            }
            else
            {
                // Distances under 1000 keep the original string, such as 850 m.
                holder.tvmcdisce.setText("距离 "+mcinfo.distance+" m");
            }

           }

        SpaceApplication.imageLoader.displayImage(mcinfo.license, holder.shopimg, OptionUtil.delftoption(R.drawable.goodzwicon), OptionUtil.animateFirstListener);
        // The hours are joined with a hyphen; a null start or end time prints as the text null.
        holder.tvshoptime.setText(mcinfo.sale_start_time+"-"+mcinfo.sale_end_time);

        holder.tvmcdes.setText(mcinfo.note);

        return view;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView mcname;
        TextView tvmcdisce;
        TextView tvmcdes;
        TextView tvshoptime;
        TextView tvmcadrss;
        CustomImageView shopimg;
    }
}
