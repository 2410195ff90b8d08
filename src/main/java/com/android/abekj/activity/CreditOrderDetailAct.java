/*
 * Shows the details of one credit order, whose number comes from the "orderno" intent extra.
 * getorderThread shows a progress dialog and runs getorderResult on a worker thread. That method
 * posts the customer id, order number and checkValue to the server and stores the parsed Order and
 * the server message in fields. The worker then reports to myhandler with a message code: 4100 on
 * success, or 36865 on a failure code or any exception. The handler runs on the main thread,
 * closes the dialog, and either fills the views through intipage or shows a toast.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.hmkj.entity.Order;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.CustomImageView;
import com.android.ibeierbuy.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditOrderDetailAct extends BaseActivity implements View.OnClickListener {

    private Button backBtn2;
    private TextView order_note, tvstatuse;
    private TextView orderNam1, orderPhone1, orderAdrss;
    private TextView shopname;
    private LinearLayout orderlistlay;
    private TextView orderSum1, tvKdFree, ordeno1, bookTime1;
    private Order order;
    private String orderno;
    private String orderTotal;
    private String errorlog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_order_detail);
        initBarUtils.setWindowImmersiveState(this);
        initViews();
        Intent intent = getIntent();
        orderno = intent.getStringExtra("orderno");
        onResume();
        getorderThread();
    }

    /**
     * Every path out of the worker sends exactly one message: getorderResult sends 4100 or 36865,
     * and a throw lands in the catch that sends 36865. The dialog is therefore always stopped by
     * myhandler.
     */
    public void getorderThread() {
        ShowDialog.startProgressDialog(this, "请稍后...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getorderResult();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    myhandler.sendEmptyMessage(36865);
                }
            }
        }).start();
    }

    // 获取订单详情
    public void getorderResult() throws Exception {

        // userid is inherited from BaseActivity; the order number is whatever the caller put in
        // the intent, and may be null if the extra was absent.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("customer_id", userid);
        hashMap.put("order_no", orderno);
        hashMap.put("checkValue", CommentUtil.getUUID(this));

        JSONObject querymap = HttpUtil
                .PostJson("getXYGPlatformMcOrderByOrderNoV2_7_1.do", hashMap);
        // getString throws JSONException when returncode or returnmsg is missing, which the catch
        // in getorderThread turns into the 36865 toast.
        String returncode = querymap.getString("returncode");
        // errorlog is stored before the branch, so on a failure code the toast can show the
        // server's own message.
        errorlog = querymap.getString("returnmsg");

        if (returncode.equals("00")) {
            // order is written here on the worker thread and read by intipage only after the 4100
            // message reaches the main thread.
            JSONObject oorder = querymap.optJSONObject("resData");
            order = new Order(oorder);
            myhandler.sendEmptyMessage(4100);

        } else {
            myhandler.sendEmptyMessage(36865);

        }

    }

    /**
     * Must run before intipage touches any of these views; onCreate calls it before starting the
     * request.
     */
    private void initViews() {
        backBtn2 = (Button) findViewById(R.id.back_btn2);

        order_note = (TextView) findViewById(R.id.order_note);
        tvstatuse = (TextView) findViewById(R.id.tvstatuse);
        orderNam1 = (TextView) findViewById(R.id.order_nam1);
        orderPhone1 = (TextView) findViewById(R.id.order_phone1);
        orderAdrss = (TextView) findViewById(R.id.order_adrss);
        shopname = (TextView) findViewById(R.id.shopname);
        orderlistlay = (LinearLayout) findViewById(R.id.orderlistlay);
        orderSum1 = (TextView) findViewById(R.id.order_sum1);
        tvKdFree = (TextView) findViewById(R.id.tv_kd_free);
        ordeno1 = (TextView) findViewById(R.id.ordeno1);
        bookTime1 = (TextView) findViewById(R.id.book_time1);

        backBtn2.setOnClickListener(this);

    }

    public void intipage(Order order) {

        // Clears earlier rows so calling intipage again does not duplicate the product list.
        orderlistlay.removeAllViews();

        // An empty or null products string leaves the list blank, and orderTotal keeps whatever it
        // held before, which is null on first use.
        if (!Stringutil.isEmptyString(order.products)) {
            try {
                JSONArray orderlist = new JSONArray(order.products);
                BigDecimal total = BigDecimal.ZERO;
                // Each element of products is one product row, read through the keys show_img_url,
                // p_standard, p_name, p_num and p_m_price.
                for (int i = 0; i < orderlist.length(); i++) {

                    View orderlist_view = LayoutInflater.from(this).inflate(
                            R.layout.goodlistitem, null);
                    CustomImageView good_img = (CustomImageView) orderlist_view
                            .findViewById(R.id.good_img);
                    TextView good_name = (TextView) orderlist_view
                            .findViewById(R.id.good_name);
                    TextView good_num = (TextView) orderlist_view
                            .findViewById(R.id.good_num);
                    TextView good_info = (TextView) orderlist_view
                            .findViewById(R.id.gooddes);
                    TextView good_xice = (TextView) orderlist_view
                            .findViewById(R.id.good_xpice);

                    SpaceApplication.imageLoader.displayImage(orderlist.optJSONObject(i).optString("show_img_url"), good_img, OptionUtil.delftoption(R.drawable.goodzwicon));

                    good_info.setText(orderlist.optJSONObject(i).optString(
                            "p_standard"));
                    good_name.setText(orderlist.optJSONObject(i).optString(
                            "p_name"));
                    good_num.setText("x " + orderlist.optJSONObject(i).optString("p_num"));
                    good_xice.setText("￥" + orderlist.optJSONObject(i).optString("p_m_price"));
                    // orderTotal holds the running sum of unit price times quantity over the rows.
                    total = total.add(BigDecimal.valueOf(orderlist.optJSONObject(i).optDouble("p_m_price", 0))
                            .multiply(BigDecimal.valueOf(orderlist.optJSONObject(i).optInt("p_num", 0))));
                    // The total is re-rounded after each row, so after the loop orderTotal holds
                    // the whole sum; 28.333 becomes "28.33".
                    orderTotal = total.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
                    orderlistlay.addView(orderlist_view);

                }
            } catch (JSONException e) {
                // Thrown when products is not a JSON array text; no rows are added and orderTotal
                // is left unchanged.
                e.printStackTrace();
            }

        }

        // The shown sum is rebuilt from the product rows, not read from the order; send_fee is
        // displayed on its own and is not added to it.
        orderSum1.setText("￥" + orderTotal);
        bookTime1.setText(order.add_time);
        ordeno1.setText(order.OrderNo);
        shopname.setText(order.StoreName);
        tvKdFree.setText("￥" + order.send_fee);

        try {
            // adrss is a JSON object text; city and addr are joined with no separator. A parse
            // failure leaves the three recipient fields as they were.
            JSONObject adrss = new JSONObject(order.adrss);
            orderNam1.setText("收件人: " + adrss.optString("name"));
            orderPhone1.setText(adrss.optString("tel"));
            orderAdrss.setText("收件地址: " + adrss.optString("city") + adrss.optString("addr"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Only "0", "1" and "2" set a status label; any other value leaves tvstatuse showing its
        // previous text.
        if (order.send_status.equals("0")) {
            tvstatuse.setText("待出货");
        } else if (order.send_status.equals("1")) {
            tvstatuse.setText("订单发货中");
        } else if (order.send_status.equals("2")) {
            tvstatuse.setText("已完成");
        }

        order_note.setText(order.note);

    }

    /**
     * The Handler is built on the main thread along with the activity, so handleMessage runs there
     * and may touch views that the worker thread must not.
     */
    final Handler myhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                case 4100:

                    intipage(order);

                    break;
                case 4101:
                    finish();
                    break;

                // errorlog is still empty when the request failed before returnmsg was read, so
                // the generic retry text is shown instead.
                case 36865:
                    ToastUtil.showToast(CreditOrderDetailAct.this,
                            Stringutil.isEmptyString(errorlog) ? "请求异常！请重试"
                                    : errorlog);
                    break;

                default:
                    break;
            }

        }

    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn2:
                finish();
                break;
            default:
                break;
        }

    }

}
