/*
 * Binds a list of strings into single-text rows whose background marks selection from a parallel
 * boolean array. The array is kept by reference, so the caller can change its entries and call
 * notifyDataSetChanged to move the highlight. The array must be at least as long as the string
 * list, or binding throws.
 */
package com.android.hmkj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.ibeierbuy.R;

import java.util.List;

public class SlidAdapter extends BaseAdapter {

    private List<String> strings;
    boolean[] flagArray;


    private Context context;

    public SlidAdapter(Context context, List<String> strings, boolean[] flagArray) {
        this.flagArray = flagArray;
        this.strings = strings;
        this.context = context;
    }

    @Override
    public int getCount() {
        return strings.size();
    }

    @Override
    public Object getItem(int position) {
        return strings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).
                    inflate(R.layout.newshophomesild_item, null);
            holder.left_list_item = (TextView) convertView.findViewById(R.id.mainitem_txt);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.updataView(position);

        return convertView;
    }

    private class Holder {
        private TextView left_list_item;

        /**
         * Sets the text and picks the selected or unselected background from flagArray at the same
         * position. Both branches set a background, so a recycled row never keeps a stale
         * highlight.
         */
        public void updataView(int position) {

            left_list_item.setText(strings.get(position).toString());
            if (flagArray[position]) {
                left_list_item.setBackgroundResource(R.drawable.selcet);
            } else {
                left_list_item.setBackgroundResource(R.drawable.unselcet);
            }
        }
    }
}
