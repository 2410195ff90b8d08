/*
 * Shows the details of one order, looked up by the order number passed in the intent. Each time
 * the screen starts, a worker thread posts the lookup request and stores the result in the order,
 * isComment, custom_service_url and errorlog fields. It then messages myhandler on the main
 * thread, where intipage fills the views and product rows. Confirming receipt goes through a
 * dialog whose confirm callback posts a second request. On success that request reloads the order,
 * so the status and buttons refresh. The handler's codes tie this together: 4100 means loaded,
 * 4101 means confirmed and to reload, and 36865 means failure.
 */
package com.android.abekj.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.entity.Order;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDetail extends BaseActivity implements OnClickListener {
    private Button backBtn;
    private TextView ordeno1, order_sum1, book_time1,
            order_nam1, order_phone1, tvpaymoney, tvdkmoney,
            shopname, tvstatuse, order_adrss, orderbz,
            tvpaytype, orderwl, orderwlno, orderwlnocopy, tvdate, ordewlbz, tvbuyxfjnum, order_xfjmony;
    private LinearLayout ordelistlay, lxkflay, callkflay;
    private RelativeLayout xfjlay, xfjsumlay;
    private ImageView imgstate;
    private Button savebtn, plbtn;
    private String orderno;
    private Order order;
    private String errorlog, custom_service_url;
    /**
     * The order id read from the intent; both server requests send it with userid.
     */
    private RelativeLayout wlinfolay;//物流信息
    private boolean isComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myorderdetail_main);
        initBarUtils.setWindowImmersiveState(this);
        initViews();
        // Read before onStart runs, so the first request already has the order number.
        orderno = getIntent().getStringExtra("orderno");
        isComment = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on first creation, so returning from the comment screen
        // refetches isComment and updates the comment button.
        getorderThread();
    }

    public void getorderThread() {
        // Stopped in myhandler, which closes it on every message it receives, including failures.
        ShowDialog.startProgressDialog(this, "请稍后...");
        new Thread(new Runnable() {
            public void run() {
                try {
                    getorderResult();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, such as a network error or a missing returncode key
                    // (getString throws), shows the failure toast. errorlog may still hold the
                    // message from an earlier response.
                    myhandler.sendEmptyMessage(36865);
                }
            }
        }).start();
    }

    /**
     * Runs on the worker thread. It only writes fields and posts a message, and leaves all view
     * work to myhandler on the main thread.
     */
    public void getorderResult() throws Exception {
        Map<String, String> parms = new HashMap<String, String>();
        parms.put("customer_id", userid);
        parms.put("order_no", orderno);
        JSONObject object = HttpUtil.Post("getBFGPlatformMcOrderByOrderNoV2_4.do",
                parms);
        String code = object.getString("returncode");
        errorlog = object.getString("returnmsg");
        if (code.equals("00")) {
            // optBoolean gives false when the key is absent, which later shows the comment button
            // as already commented and disabled.
            isComment = object.optBoolean("isComment");
            custom_service_url = object.optString("custom_service_url");
            JSONObject resData = object.optJSONObject("resData");
            // Assigned before the message is sent, so intipage sees the new order when 4100
            // arrives.
            order = new Order(resData);
            myhandler.sendEmptyMessage(4100);
        } else {
            myhandler.sendEmptyMessage(36865);
        }
    }

    /**
     * Created during construction on the main thread, so the no-argument Handler binds to the main
     * looper and every case runs on the UI thread.
     */
    final Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                case 4100: // order loaded
                    intipage(order);
                    break;
                case 4101: // receipt confirmed, reload
                    // Starts a fresh progress dialog right after the one above was closed, then
                    // reloads the order to show its new status.
                    getorderThread();
                    break;
                case 36865: // request failed
                    ToastUtil
                            .showToast(
                                    MyOrderDetail.this,
                                    Stringutil.isEmptyString(errorlog) ? "请求异常！请重试"
                                            : errorlog);
                    break;
                default:
                    break;
            }
        }
    };

    private void initViews() {
        tvbuyxfjnum = (TextView) findViewById(R.id.tvbuyxfjnum);
        order_xfjmony = (TextView) findViewById(R.id.order_xfjmony);
        xfjlay = (RelativeLayout) findViewById(R.id.xfjlay);
        xfjsumlay = (RelativeLayout) findViewById(R.id.xfjsumlay);
        wlinfolay = (RelativeLayout) findViewById(R.id.wlinfolay);
        wlinfolay.setOnClickListener(this);
        tvdate = (TextView) findViewById(R.id.tvdate);
        ordewlbz = (TextView) findViewById(R.id.ordewlbz);
        tvpaymoney = (TextView) findViewById(R.id.tvpaymoney);
        tvdkmoney = (TextView) findViewById(R.id.tvdkmoney);
        tvstatuse = (TextView) findViewById(R.id.tvstatuse);
        order_adrss = (TextView) findViewById(R.id.order_adrss);
        orderwl = (TextView) findViewById(R.id.orderwl);
        orderwlno = (TextView) findViewById(R.id.orderwlno);
        orderwlnocopy = (TextView) findViewById(R.id.orderwlnocopy);
        orderwlnocopy.setOnClickListener(this);
        imgstate = (ImageView) findViewById(R.id.imgstate);
        shopname = (TextView) findViewById(R.id.shopname);
        order_sum1 = (TextView) findViewById(R.id.order_sum1);
        tvpaytype = (TextView) findViewById(R.id.tvpaytype);
        order_nam1 = (TextView) findViewById(R.id.order_nam1);
        order_phone1 = (TextView) findViewById(R.id.order_phone1);
        book_time1 = (TextView) findViewById(R.id.book_time1);
        savebtn = (Button) findViewById(R.id.savebtn);
        savebtn.setOnClickListener(this);
        plbtn = (Button) findViewById(R.id.plbtn);
        plbtn.setOnClickListener(this);
        ordeno1 = (TextView) findViewById(R.id.ordeno1);
        orderbz = (TextView) findViewById(R.id.orderbz);
        backBtn = (Button) findViewById(R.id.back_btn2);
        backBtn.setOnClickListener(this);
        ordelistlay = (LinearLayout) findViewById(R.id.orderlistlay);
        lxkflay = (LinearLayout) findViewById(R.id.lxkflay);
        lxkflay.setOnClickListener(this);
        callkflay = (LinearLayout) findViewById(R.id.callkflay);
        callkflay.setOnClickListener(this);
    }

    public void intipage(final Order order) {
        // Clears rows from any earlier load, because each reload goes through here again and would
        // otherwise duplicate the product list.
        ordelistlay.removeAllViews();
        if (!Stringutil.isEmptyString(order.products)) {
            try {
                // products holds a JSON array string. Each element becomes one inflated
                // goodlistitem row.
                JSONArray product_list = new JSONArray(order.products);
                for (int i = 0; i < product_list.length(); i++) {
                    JSONObject resData = product_list.optJSONObject(i);
                    // Declared final per iteration so each row's click listener opens its own
                    // product's detail page.
                    final CPinfo pinfo = new CPinfo(resData);
                    View good = LayoutInflater.from(this).inflate(
                            R.layout.goodlistitem, null);
                    RelativeLayout orderitemlay = (RelativeLayout) good
                            .findViewById(R.id.orderitemlay);
                    orderitemlay.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MyOrderDetail.this,
                                    IbeierShopGoodDeatilActivity.class);
                            intent.putExtra("goodid", pinfo.p_id);
                            intent.putExtra("goodggid", pinfo.p_standard_id);
                            startActivity(intent);
                        }
                    });
                    CustomImageView imgurl = (CustomImageView) good
                            .findViewById(R.id.good_img);
                    TextView goodtite = (TextView) good
                            .findViewById(R.id.good_name);
                    TextView goodnum = (TextView) good
                            .findViewById(R.id.good_num);
                    TextView gooddes = (TextView) good
                            .findViewById(R.id.gooddes);
                    TextView price = (TextView) good
                            .findViewById(R.id.good_xpice);
                    // Display fields are read again from the raw JSON element rather than from
                    // pinfo. Absent keys become empty strings through optString.
                    SpaceApplication.imageLoader.displayImage(product_list
                                    .optJSONObject(i).optString("show_img_url"),
                            imgurl, OptionUtil.delftoption(R.drawable.goodzwicon));
                    gooddes.setText(product_list.optJSONObject(i).optString(
                            "p_standard"));
                    goodtite.setText(product_list.optJSONObject(i).optString(
                            "p_name"));
                    goodnum.setText("x " +
                            product_list.optJSONObject(i).optString("p_num"));
                    price.setText("￥"
                            + product_list.optJSONObject(i).optString(
                            "p_m_price"));
                    ordelistlay.addView(good);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The deposit rows show only when the count is non-empty and positive. For example, "0.00"
        // hides them, while "2" shows "X2" together with the deposit amount.
        if (Stringutil.isEmptyString(order.buy_deposit_num) == false &&
                new BigDecimal(order.buy_deposit_num).doubleValue() > 0) {
            xfjlay.setVisibility(View.VISIBLE);
            xfjsumlay.setVisibility(View.VISIBLE);
            tvbuyxfjnum.setText("X" + order.buy_deposit_num);
            order_xfjmony.setText("￥" + order.buy_deposit_amt);
        } else {
            xfjlay.setVisibility(View.GONE);
            xfjsumlay.setVisibility(View.GONE);
        }
        order_sum1.setText("￥" + order.product_amt);
        tvdate.setText(order.update_time);
        book_time1.setText(order.add_time);
        order_nam1.setText("收件人: " + order.Consignee);
        order_phone1.setText(order.Userphone);
        // City and address are joined with no separator.
        order_adrss.setText("收件地址: " + order.city + order.addr);
        ordeno1.setText(order.OrderNo);
        // An empty note shows the placeholder prompt instead of a blank field.
        if (Stringutil.isEmptyString(order.OrderBz)) {
            orderbz.setText("订单需求:小主请吩咐,如（产品颜色,规格等）");
        } else {
            orderbz.setText(order.OrderBz);
        }
        shopname.setText(order.StoreName);
        orderwl.setText(order.send_company);
        ordewlbz.setText(order.note);
        // The copy link shows only when a tracking number exists, so it never copies an empty
        // string.
        if (Stringutil.isEmptyString(order.send_no)) {
            orderwlnocopy.setVisibility(View.GONE);
        } else {
            orderwlnocopy.setVisibility(View.VISIBLE);
        }
        orderwlno.setText(order.send_no);
        // Maps payment codes 1, 2 and 6 to labels. Any other code leaves the label's existing
        // text.
        if (order.pay_way.equals("1")) {
            tvpaytype.setText("支付宝");
        } else if (order.pay_way.equals("2")) {
            tvpaytype.setText("微信");
        } else if (order.pay_way.equals("6")) {
            tvpaytype.setText("创业者余额");
        }
        tvpaymoney.setText("￥" + order.order_real_pay);
        // The deposit deduction is shown as a negative amount next to the real payment.
        tvdkmoney.setText("-￥" + order.deposit_amt);
        // send_status decides the status text, icon and buttons. 0 hides both buttons, 1 shows
        // only confirm-receipt, and 2 shows only the comment button. Any other value leaves the
        // buttons as they were.
        if (order.send_status.equals("0")) {
            plbtn.setVisibility(View.GONE);
            savebtn.setVisibility(View.GONE);
            tvstatuse.setText("买家已付款");
            imgstate.setImageResource(R.drawable.dforder);
        } else if (order.send_status.equals("1")) {
            plbtn.setVisibility(View.GONE);
            tvstatuse.setText("卖家已发货");
            imgstate.setImageResource(R.drawable.yforder);
            savebtn.setVisibility(View.VISIBLE);
        } else if (order.send_status.equals("2")) {
            plbtn.setVisibility(View.VISIBLE);
            // True means the order can still be commented on. False relabels the button as already
            // commented and disables it.
            if (isComment) {
                plbtn.setEnabled(true);
                plbtn.setBackgroundResource(R.drawable.btn_true_norads);
            } else {
                plbtn.setText("已评论");
                plbtn.setEnabled(false);
                plbtn.setBackgroundResource(R.drawable.btn_false_norads);
            }
            tvstatuse.setText("订单已完成");
            imgstate.setImageResource(R.drawable.yforder);
            savebtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.savebtn:
                // Confirming this dialog leads to Ontrueclik, which sends the receipt
                // confirmation.
                ShowAlter("提示", "是否收货确认", "取消", "确定", true, 0);
                break;
            case R.id.orderwlnocopy:
                // Below API 11 the legacy android.text.ClipboardManager is used. Newer versions
                // use ClipData, with the trimmed tracking number as both label and text.
                if (Build.VERSION.SDK_INT < 11) {
                    ClipboardManager cmb = (ClipboardManager) getApplicationContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(orderwlno.getText().toString().trim());
                } else {
                    android.content.ClipboardManager cmb = (android.content.ClipboardManager) getApplicationContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(orderwlno.getText()
                            .toString().trim(), orderwlno.getText().toString()
                            .trim());
                    cmb.setPrimaryClip(clip);
                }
                ToastUtil.showToast(MyOrderDetail.this, "复制成功");
                break;
            case R.id.plbtn:
                Intent intent = new Intent(MyOrderDetail.this,
                        SendPLListActivity.class);
                intent.putExtra("orderno", orderno);
                startActivity(intent);
                break;
            case R.id.back_btn2:
                finish();
                break;
            case R.id.lxkflay:
                // Does nothing until a loaded order has supplied a support URL.
                if (!Stringutil.isEmptyString(custom_service_url)) {
                    Intent intent2 = new Intent();
                    intent2.setClass(MyOrderDetail.this, X5WebAct.class);
                    intent2.putExtra("linkurl", custom_service_url);
                    intent2.putExtra("titlename", "在线客服");
                    startActivity(intent2);
                }
                break;
            case R.id.callkflay:
                // Request code 1 is matched in permissionSuccess, which starts the dial once
                // permission is granted.
                requestPermission(new String[]{Manifest.permission.CALL_PHONE}, 1);
                break;
            case R.id.wlinfolay:
                Intent intentgs = new Intent(this, MyWlInfoActivity.class);
                Bundle bundle = new Bundle();
                // Passes the currently loaded order, which is null until the first load succeeds.
                bundle.putSerializable("orderinfo", order);
                intentgs.putExtras(bundle);
                startActivity(intentgs);
                break;
            default:
                break;
        }
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        switch (requestCode) {
            case 1:
                // Guards against a tap that comes before the order has loaded.
                if (order != null) {
                    // ACTION_DIAL opens the dialer with the store's number filled in, and the user
                    // still places the call.
                    Intent intentPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + order.StorePhone));
                    startActivity(intentPhone);
                }
                break;
        }
    }

    @Override
    public void Ontrueclik(int position) {
        super.Ontrueclik(position);
        // Runs after the user confirms the receipt dialog.
        ChOrderThread();
    }

    public void ChOrderThread() {
        ShowDialog.startProgressDialog(this, "请稍后...");
        new Thread(new Runnable() {
            public void run() {
                try {
                    ChorderResult();
                } catch (Exception e) {
                    e.printStackTrace();
                    myhandler.sendEmptyMessage(36865);
                }
            }
        }).start();
    }

    /**
     * Uses the same customer and order parameters as the lookup. Success posts 4101 so the order
     * is reloaded rather than patched locally.
     */
    public void ChorderResult() throws Exception {
        Map<String, String> parms = new HashMap<String, String>();
        parms.put("customer_id", userid);
        parms.put("order_no", orderno);
        JSONObject object = HttpUtil.Post("delBFPlatMcOrderByOrderNoV6_0.do",
                parms);
        String code = object.getString("returncode");
        // Saved before the code is checked, so a failure toast can show the server's own message.
        errorlog = object.getString("returnmsg");
        if (code.equals("00")) {
            myhandler.sendEmptyMessage(4101);
        } else {
            myhandler.sendEmptyMessage(36865);
        }
    }
}
