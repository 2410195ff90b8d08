/*
 * Lists the stages in a FqInfoBean passed as the "fqInfoBean" extra, marks defaulted stages, and
 * opens the detail screen for the order a tapped row belongs to.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.hmkj.adapter.BaseRecyclerAdapter;
import com.android.hmkj.adapter.LayoutManagerTool;
import com.android.hmkj.adapter.ViewHolder;
import com.android.hmkj.entity.FqInfoBean;
import com.android.ibeierbuy.R;

public class DownOrderAcountListAct extends BaseActivity {
    private RecyclerView recycle_order;
    private ImageView merchant_back_btn;
    private FqInfoBean fqInfoBean;
    private BaseRecyclerAdapter<FqInfoBean.OrderList> recyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_order_acount_list);
        recycle_order = (RecyclerView) findViewById(R.id.recycle_order);
        merchant_back_btn = (ImageView) findViewById(R.id.merchant_back_btn);
        merchant_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // getExtras() must hold a FqInfoBean under "fqInfoBean"; its resData1 list feeds the
        // adapter directly.
        fqInfoBean = (FqInfoBean) getIntent().getExtras().getSerializable("fqInfoBean");
        LayoutManagerTool.Builder xLinearLayout = new LayoutManagerTool.Builder(DownOrderAcountListAct.this, recycle_order)
                .space(10);
        xLinearLayout.build().linearLayoutMgr();
        recyclerAdapter = new BaseRecyclerAdapter<FqInfoBean.OrderList>(DownOrderAcountListAct.this, R.layout.acount_item, fqInfoBean.resData1) {
            @Override
            public void convert(ViewHolder holder, final FqInfoBean.OrderList vo, int position) {
                // Example: stage_num_all "12", stage_num "3" and p_name "Phone" give
                // "[12/3]Phone".
                holder.setText(R.id.acountdes, "[" + vo.stage_num_all + "/" + vo.stage_num + "]" + vo.p_name);
                // Only status "2" shows the red tag; the else branch hides it with INVISIBLE,
                // which keeps its space, and resets any reused row.
                if (vo.stage_status.equals("2")) {
                    holder.setVisibility(R.id.tvchange, View.VISIBLE);
                    holder.setText(R.id.tvchange, "已违约");
                    holder.setBackgroundResource(R.id.tvchange, R.drawable.red_d_r40);
                } else {
                    holder.setVisibility(R.id.tvchange, View.INVISIBLE);
                }
                holder.setText(R.id.tvtime, vo.stage_time);
                holder.setText(R.id.acountbanl, vo.stage_pay);
                // Passes the row's order_no under "orderNo", the key DownOrderAcountDeatailAct
                // reads.
                holder.setOnRootClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DownOrderAcountListAct.this, DownOrderAcountDeatailAct.class);
                        intent.putExtra("orderNo", vo.order_no);
                        startActivity(intent);
                    }
                });
            }
        };
        recycle_order.setAdapter(recyclerAdapter);
    }
}
