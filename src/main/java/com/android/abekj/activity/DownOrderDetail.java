/*
 * Shows the detail of one order whose number arrives in the intent extra "orderno". onCreate binds
 * the views, then getorderThread shows a progress dialog and runs getorderResult on a worker
 * thread, which posts the user id and order number and parses a "00" reply into orderBean. The
 * worker never touches views; it only sends message codes to myhandler, which runs on the main
 * thread, closes the dialog and either fills the page through intipage or shows a toast. intipage
 * needs orderBean to be set first, and the 4100 message is only sent after that.
 */
package com.android.abekj.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.hmkj.entity.DownOrderBean;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.GsonUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.CustomImageView;
import com.android.ibeierbuy.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 订单详情界面
 */
public class DownOrderDetail extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the intent extra in onCreate and sent as order_no in the request.
     */
    private String orderno;
    /**
     * Holds the server's returnmsg from the last reply; the handler shows it in the error toast,
     * falling back to a fixed text when it is empty.
     */
    private String errorlog;
    private TextView shopname;
    private LinearLayout orderlistlay;
    private TextView orderSum1;

    private TextView tvstatuse;
    private TextView orderNam1;
    private TextView orderPhone1;
    private TextView orderAdrss;
    private TextView order_note;
    private TextView ordeno1;
    private Button backBtn2;
    /**
     * Parsed reply, written on the worker thread before message 4100 is sent and then read on the
     * main thread by intipage.
     */
    private DownOrderBean orderBean;
    private TextView bookTime1;
    /**
     * Copy of the product amount, reused as the order sum.
     */
    private String goodPrice;
    private TextView tvKdFree;
    private TextView tv_kd_guig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_order_detail);
        initBarUtils.setWindowImmersiveState(this);
        initViews();
        // Read before getorderThread so the worker has the order number to send.
        orderno = getIntent().getStringExtra("orderno");
        onResume();
        getorderThread();
    }

    /**
     * Created during construction on the main thread, so the no-argument Handler binds to the main
     * looper and handleMessage can update views for messages sent from the worker.
     */
    final Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message ends the request, so the progress dialog is closed before any branch,
            // including unknown codes.
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                case 4100:// 获取详情成功

                    intipage();
                    break;
                // Closes the screen without a toast.
                case 4101:

                    DownOrderDetail.this.finish();
                    break;
                case 36865:// 请求异常
                    ToastUtil.showToast(
                            DownOrderDetail.this,
                            Stringutil.isEmptyString(errorlog) ? "请求异常！请重试" : errorlog);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts the fetch; any exception from getorderResult, such as a network error or a missing
     * returncode key, becomes message 36865 so the dialog still closes.
     */
    public void getorderThread() {
        ShowDialog.startProgressDialog(DownOrderDetail.this, "请稍后...");
        new Thread(new Runnable() {
            public void run() {
                try {
                    getorderResult();
                } catch (Exception e) {
                    e.printStackTrace();
                    myhandler.sendEmptyMessage(36865);
                }
            }
        }).start();
    }

    /**
     * 按订单号查询订单详情
     */
    public void getorderResult() throws Exception {
        // Request body: user id, order number and a check value from CommentUtil.getUUID.
        HashMap<String, String> par = new HashMap<String, String>();
        par.put("customer_id", userid);
        par.put("order_no", orderno);
        par.put("checkValue", CommentUtil.getUUID(DownOrderDetail.this));
        JSONObject json = HttpUtil.PostsfgJson("getSfgPlatformMcOrderByOrderNoV3_1.do",
                par);

        String returncode = json.getString("returncode");
        // Stored before the code check so a failure reply's message reaches the toast.
        errorlog = json.getString("returnmsg");

        // Only "00" counts as success; any other code shows errorlog.
        if (returncode.equals("00")) {// 获取成功

            // Set before the message is sent, so intipage on the main thread sees the parsed bean.
            orderBean = GsonUtil.gsonToBean(json, DownOrderBean.class);
            myhandler.sendEmptyMessage(4100);
        } else {
            myhandler.sendEmptyMessage(36865);
        }
    }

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
        backBtn2.setOnClickListener(DownOrderDetail.this);
        tv_kd_guig = (TextView) findViewById(R.id.tv_kd_guig);
    }

    public void intipage() {
        // Cleared first so a repeated call does not stack a second item row.
        orderlistlay.removeAllViews();
        View view = LayoutInflater.from(DownOrderDetail.this).inflate(
                R.layout.goodlistitem, null);
        CustomImageView goodImg = (CustomImageView) view
                .findViewById(R.id.good_img);
        TextView goodName = (TextView) view.findViewById(R.id.good_name);
        TextView goodNum = (TextView) view.findViewById(R.id.good_num);
        TextView goodDes = (TextView) view.findViewById(R.id.gooddes);
        TextView goodxPrice = (TextView) view.findViewById(R.id.good_xpice);

        SpaceApplication.imageLoader.displayImage(orderBean.resData.show_img_url_short, goodImg,
                OptionUtil.delftoption(R.drawable.goodzwicon));
        goodDes.setText(orderBean.resData.p_describe);
        goodName.setText(orderBean.resData.p_name);
        // Only one item row is built from resData, so the quantity is fixed text.
        goodNum.setText("x 1");
        goodxPrice.setText("￥" + orderBean.resData.product_amt);
        goodPrice = orderBean.resData.product_amt;
        orderlistlay.addView(view);

        // The sum is the product amount alone, with the delivery fee shown separately; for
        // example, product_amt "20" and send_fee "5" show ￥20 here and ￥5 in tvKdFree.
        orderSum1.setText("￥" + goodPrice);
        tv_kd_guig.setText(orderBean.resData.p_standard);
        bookTime1.setText(orderBean.resData.add_time);
        ordeno1.setText(orderBean.resData.order_no);
        shopname.setText(orderBean.resData.mc_name);
        tvKdFree.setText("￥" + orderBean.resData.send_fee);

        // Recipient details come from resData2, order details from resData.
        orderNam1.setText("收件人: " + orderBean.resData2.name);
        orderPhone1.setText(orderBean.resData2.tel);
        // City and street address are joined with no separator.
        orderAdrss.setText("收件地址: " + orderBean.resData2.city + orderBean.resData2.addr);
        // send_status "0", "1" and "2" map to awaiting shipment, shipping and completed; any other
        // value leaves the status text as it was.
        if (orderBean.resData.send_status.equals("0")) {
            tvstatuse.setText("待出货");
        } else if (orderBean.resData.send_status.equals("1")) {
            tvstatuse.setText("订单发货中");
        } else if (orderBean.resData.send_status.equals("2")) {
            tvstatuse.setText("已完成");
        }
        order_note.setText(orderBean.resData.note);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        switch (v.getId()) {
            case R.id.back_btn2:
                this.finish();
                break;
        }
    }

}
