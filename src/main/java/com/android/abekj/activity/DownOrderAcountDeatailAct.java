/*
 * Shows one staged order in detail: product image and text, stage count, per-stage amount, unpaid
 * contract amount, and a list of stages with their states. onCreate reads the orderNo extra and
 * calls getadvdata, which runs getmuinfo on a new thread. When returncode is "00", the whole
 * response is mapped into FqInfoBean, and runOnUiThread fills the header views and then passes
 * resData1 to fillView. Other codes show returnmsg as a toast; exceptions show a generic
 * request-failure toast.
 */
package com.android.abekj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.hmkj.adapter.BaseRecyclerAdapter;
import com.android.hmkj.adapter.LayoutManagerTool;
import com.android.hmkj.adapter.ViewHolder;
import com.android.hmkj.entity.FqInfoBean;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.GsonUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.OptionUtil;
import com.android.ibeierbuy.R;
import com.blankj.utilcode.util.ToastUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DownOrderAcountDeatailAct extends BaseActivity {
    private RecyclerView recycle_order;
    private ImageView merchant_back_btn;
    /**
     * Rebuilt by fillView each time data arrives.
     */
    private BaseRecyclerAdapter<FqInfoBean.OrderList> recyclerAdapter;
    private ImageView iv_good;
    private TextView tv_good_name, tv_xq_01, tv_xq_02, tv_xq_03, tv_xq_04, tv_xq_05, tv_xq_06;
    /**
     * Taken from the "orderNo" extra; getmuinfo sends it as order_no.
     */
    private String orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_order_acount_deatail);
        recycle_order = (RecyclerView) findViewById(R.id.recycle_order);
        merchant_back_btn = (ImageView) findViewById(R.id.merchant_back_btn);
        tv_xq_01 = (TextView) findViewById(R.id.tv_xq_01);
        tv_xq_02 = (TextView) findViewById(R.id.tv_xq_02);
        tv_xq_03 = (TextView) findViewById(R.id.tv_xq_03);
        tv_xq_04 = (TextView) findViewById(R.id.tv_xq_04);
        tv_xq_05 = (TextView) findViewById(R.id.tv_xq_05);
        tv_xq_06 = (TextView) findViewById(R.id.tv_xq_06);
        iv_good = (ImageView) findViewById(R.id.iv_good);
        tv_good_name = (TextView) findViewById(R.id.tv_good_name);
        onResume();
        merchant_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // orderNo must be read before getadvdata starts the thread that uses it.
        orderNo = getIntent().getStringExtra("orderNo");
        getadvdata();
    }

    private void fillView(List<FqInfoBean.OrderList> orderLists) {
        // Vertical linear layout with a spacing of 10 between items, set up before the adapter is
        // attached.
        LayoutManagerTool.Builder xLinearLayout = new LayoutManagerTool.Builder(DownOrderAcountDeatailAct.this, recycle_order)
                .space(10);
        xLinearLayout.build().linearLayoutMgr();
        recyclerAdapter = new BaseRecyclerAdapter<FqInfoBean.OrderList>(DownOrderAcountDeatailAct.this, R.layout.item_fen_list, orderLists) {
            @Override
            public void convert(ViewHolder holder, final FqInfoBean.OrderList vo, int position) {
                // Every row gets stage_num and stage_pay; each branch below also sets tv_wy_money
                // visibility, because recycled rows keep the previous row's state.
                holder.setText(R.id.tv_no, vo.stage_num);
                holder.setText(R.id.tv_money, vo.stage_pay + "元");
                // "0" shows the due date stage_time with a blue badge; "1" shows the paid time
                // stage_pay_time with a gray badge and gray amount; any other status shows the due
                // date plus a default notice, e.g. stage_fee_pay "5" gives "已违约5元".
                if (vo.stage_status.equals("0")) {
                    holder.setText(R.id.tv_no, vo.stage_num);
                    holder.setText(com.iBookStar.R.id.tv_time, vo.stage_time);
                    holder.setBackgroundResource(R.id.tv_no, R.drawable.blue_ova);
                    holder.setVisibility(R.id.tv_wy_money, View.GONE);
                    holder.setTextColor(R.id.tv_money, R.color.text_color);
                } else if (vo.stage_status.equals("1")) {
                    holder.setText(R.id.tv_no, vo.stage_num);
                    holder.setText(com.iBookStar.R.id.tv_time, vo.stage_pay_time);
                    holder.setBackgroundResource(R.id.tv_no, R.drawable.gray_ova);
                    holder.setVisibility(R.id.tv_wy_money, View.GONE);
                    holder.setTextColor(R.id.tv_money, R.color.gray);
                } else {
                    holder.setText(R.id.tv_no, vo.stage_num);
                    holder.setText(com.iBookStar.R.id.tv_time, vo.stage_time);
                    holder.setBackgroundResource(R.id.tv_no, R.drawable.blue_ova);
                    holder.setVisibility(R.id.tv_wy_money, View.VISIBLE);
                    holder.setTextColor(R.id.tv_money, R.color.text_color);
                    holder.setText(R.id.tv_wy_money, "已违约" + vo.stage_fee_pay + "元");
                }
            }
        };
        recycle_order.setAdapter(recyclerAdapter);

    }

    private void getadvdata() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getmuinfo does network I/O and stays off the main thread; any exception it
                // throws shows a generic toast.
                try {
                    getmuinfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort("请求异常");
                }
            }
        }).start();
    }

    private String resultStr;

    public void getmuinfo() throws Exception {
        HashMap<String, String> reqData = new HashMap<String, String>();
        reqData.put("order_no", orderNo);
        reqData.put("customer_id", userid);
        // Unlike the payment request, checkValue here is the CommentUtil.getUUID value itself,
        // with no encoded JSON.
        reqData.put("checkValue", CommentUtil.getUUID(DownOrderAcountDeatailAct.this));
        JSONObject jobject = HttpUtil.PostsfgJson("getSfgPlatformMcOrderByOrderNoV3_1.do", reqData);
        String code = jobject.getString("returncode");
        resultStr = jobject.getString("returnmsg");
        if (code.equals("00")) {
            // The whole response, not just resData, is mapped, so resData and resData1 come from
            // its top-level keys.
            FqInfoBean fqInfoBean = GsonUtil.gsonToBean(jobject, FqInfoBean.class);
            // Views may change only on the main thread, so the mapped bean is applied inside
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SpaceApplication.imageLoader.displayImage(
                            fqInfoBean.resData.show_img_url_short,
                            iv_good, OptionUtil.delftoption(R.drawable.goodzwicon));

                    tv_good_name.setText(fqInfoBean.resData.p_name + "\n" + fqInfoBean.resData.p_describe);
                    // Example: contract_stage_num "12" shows "12期".
                    tv_xq_01.setText(fqInfoBean.resData.contract_stage_num + "期");
                    tv_xq_03.setText(fqInfoBean.resData.stage_pay + "元");
                    tv_xq_05.setText(fqInfoBean.resData.contract_amt_no_pay + "元");
                    fillView(fqInfoBean.resData1);
                }
            });
        } else {
            // Any code other than "00" shows returnmsg as a toast.
            ToastUtils.showShort(resultStr);
        }
    }
}
