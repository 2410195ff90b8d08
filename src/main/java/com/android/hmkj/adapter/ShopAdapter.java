/*
 * Shows cart products (CPinfo) with plus and minus buttons that change each item's buy_num in
 * place, capped by the item's p_stock. Changes are reported through an optional
 * ShopToDetailListener: plus and minus send onUpdateDetailList with "1" or "2". When minus brings
 * a count to zero, onRemovePriduct is called, the item is removed from the list passed to the
 * constructor (which the caller shares), and the list is rebound. Each row's views are cached in a
 * holder stored in the view's tag.
 */
package com.android.hmkj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.hmkj.Listener.ShopToDetailListener;
import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.ibeierbuy.R;

import java.math.BigDecimal;
import java.util.List;

public class ShopAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<CPinfo> shopProducts;
    private Context context;
    private ShopToDetailListener shopToDetailListener;

    /**
     * Optional; both the plus and minus paths check for null before calling it.
     */
    public void setShopToDetailListener(ShopToDetailListener shopToDetailListener) {
        this.shopToDetailListener = shopToDetailListener;
    }

    public ShopAdapter(Context context, List<CPinfo> shopProducts) {
        this.shopProducts = shopProducts;
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return shopProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return shopProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the click listeners created below can capture this row's holder.
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.newshophomecar_item, null);
            viewHolder.foodname = (TextView) convertView.findViewById(R.id.foodname);
            viewHolder.foodgg = (TextView) convertView.findViewById(R.id.foodgg);
            viewHolder.tvtip = (TextView) convertView.findViewById(R.id.tvtip);
            viewHolder.foodcurprice = (TextView) convertView.findViewById(R.id.foodcurprice);
            viewHolder.foodnum = (TextView) convertView.findViewById(R.id.foodnum);
            viewHolder.jian = (Button) convertView.findViewById(R.id.jian);
            viewHolder.jia = (Button) convertView.findViewById(R.id.jia);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both listeners capture this item and are replaced on every bind, so a recycled row's
        // buttons act on the item it now shows.
        final CPinfo goods = shopProducts.get(position);
        // Copies p_id into the goods id field before binding.
        goods.setGoodsID(goods.p_id);
        if (goods != null) {
            // The plus button is disabled once the count reaches stock, or when p_stock is empty;
            // a non-empty p_stock must parse as a number or this throws.
            if (Stringutil.isEmptyString(goods.p_stock)
                    || goods.getBuy_num() >= new BigDecimal(goods.p_stock).intValue()) {
                viewHolder.jia.setBackgroundResource(R.drawable.shopcart_add_normal_false);
                viewHolder.jia.setEnabled(false);
            } else {
                viewHolder.jia.setBackgroundResource(R.drawable.shopcart_add_normal);
                viewHolder.jia.setEnabled(true);
            }
            viewHolder.foodname.setText(goods.GoodsName);
            viewHolder.foodcurprice.setText("￥" + goods.GoodsPrice);
            viewHolder.foodnum.setText(String.valueOf(goods.buy_num));
            viewHolder.foodgg.setText(goods.p_standard);
            // Example with p_stock "5": a buy_num of 5 hides the tip and leaves plus visible but
            // disabled by the block above, while a buy_num of 6 shows the tip and hides plus. With
            // an empty p_stock neither visibility is set, so a recycled row keeps its previous
            // state.
            if (!Stringutil.isEmptyString(goods.p_stock)) {
                if (goods.buy_num > new BigDecimal(goods.p_stock).intValue()) {
                    viewHolder.tvtip.setVisibility(View.VISIBLE);
                    viewHolder.jia.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.tvtip.setVisibility(View.GONE);
                    viewHolder.jia.setVisibility(View.VISIBLE);
                }
            }

        }
        viewHolder.jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // p_stock is read again at tap time. Zero stock only shows the maximum-reached
                // toast.
                if (new BigDecimal(goods.p_stock).intValue() == 0) {
                    ToastUtil.showToast(context, "已达到最大数量");
                } else {
                    // The count grows only while it stays within stock. The label is set directly
                    // rather than by rebinding, so with stock 3 a tap from 2 to 3 leaves plus
                    // enabled. The next tap, which would reach 4, disables plus and shows the
                    // toast.
                    int buynum = goods.getBuy_num() + 1;
                    if (buynum > new BigDecimal(goods.p_stock).intValue()) {
                        viewHolder.jia.setBackgroundResource(R.drawable.shopcart_add_normal_false);
                        viewHolder.jia.setEnabled(false);
                        ToastUtil.showToast(context, "已达到最大数量");
                    } else {
                        goods.setBuy_num(buynum);
                        viewHolder.foodnum.setText("" + goods.getBuy_num());
                        if (shopToDetailListener != null) {
                            shopToDetailListener.onUpdateDetailList(goods, "1");// 1表示加
                        }
                    }
                }


            }
        });
        viewHolder.jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any decrement re-enables plus. A count already at zero is left alone.
                int buynum = goods.getBuy_num();
                if (buynum > 0) {
                    buynum--;
                    viewHolder.jia.setBackgroundResource(R.drawable.shopcart_add_normal);
                    viewHolder.jia.setEnabled(true);
                    // At zero the listener is told first, with buy_num already 0. The item is then
                    // removed from the shared list, and notifyDataSetChanged rebinds all rows so
                    // positions match again.
                    if (buynum == 0) {
                        goods.setBuy_num(buynum);
                        if (shopToDetailListener != null) {
                            shopToDetailListener.onRemovePriduct(goods);
                        }
                        shopProducts.remove(goods);
                        notifyDataSetChanged();
                    } else {
                        goods.setBuy_num(buynum);
                        viewHolder.foodnum.setText("" + goods.getBuy_num());
                        if (shopToDetailListener != null) {
                            shopToDetailListener.onUpdateDetailList(goods, "2"); // 2
                            // 标识减少
                        }
                    }
                }

            }
        });
        return convertView;
    }

    class ViewHolder {
        public TextView foodname;
        public TextView foodgg;
        public TextView foodcurprice;
        public TextView foodnum;
        public Button jian; // 减
        public Button jia; // 加
        public TextView tvtip;
        public int num;
    }

}
