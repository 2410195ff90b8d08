/*
 * Checkout screen for a single phone-bill top-up. It reads the bill id, type and price from the
 * launching Intent, or from a CPinfo extra, lets the user pick a payment method, and submits an
 * encrypted order to the server. Network calls run on plain threads and report back by sending
 * numbered messages to myhandler, which updates views on the main thread. After an accepted order
 * (message 4105), the handler starts the Alipay or WeChat SDK or opens PaySucessActivity. When
 * price is "30" and status is "0", a balance lookup may take 15 off the amount due, and payment
 * type 6 first collects a four-digit SMS code through a popup keypad.
 */
package com.android.abekj.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.hmkj.db.InfoDao;
import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.entity.ImInfo;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.Des3;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.PayResult;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopAddCarActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to the running instance in onCreate so other code can reach this screen through a static
     * field.
     */
    public static ShopAddCarActivity instance=null;
    private LinearLayout xfjlay;
    private RelativeLayout lay1, lay2, lay3;
    private ImageView img01, img02, img03, img04;
    private TextView tv5, tv6, tv8;
    private Button backBtn;
    private IWXAPI msgApi;


    private TextView goods_price;
    private String recharge_amt;
    /**
     * Selected payment method: 1 runs Alipay, 2 runs WeChat and is the default highlighted in
     * onCreate, and 6 is the SMS-verified path that goes straight to PaySucessActivity. Type 3 can
     * be selected, but message 4105 takes no payment step for it.
     */
    private int paytype = 2;
    /**
     * What-code for the Alipay result posted by alipay(); SDK_CHECK_FLAG only shows a toast built
     * from m.obj.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private String sign;
    private String orderInfo;
    /**
     * Deduction sent to the server as deposit_amt: "15" when the fetched balance covers it,
     * otherwise "0.0". It is set by message 4097 or by onResume.
     */
    private String deposit_amt;
    private String billId;
    private String recharge_type;
    private Button oderpay;

    private String statuse;
    private TextView goodname;
    private TextView goodnum;
    private TextView goodprice;
    private TextView tvleftdkm;
    private TextView tvdkm;

    private String price;
    private String addphone;
    /**
     * Amount actually charged, shared statically. It starts as price, drops by 15 in message 4097,
     * is reset to price after a successful submit, and is passed as paymoney to PaySucessActivity.
     */
    public static String shopcarAmtSum;
    public static String mc_real_rebate;
    private InfoDao infoDao;
    //sms
    private PopupWindow popupWindow;
    private TextView sms_box1;
    private TextView sms_box2;
    private TextView sms_box3;
    private TextView sms_box4;
    private TextView tverror;
    private TextView getcode;
    /**
     * Digits typed on the popup keypad, at most four; smscode is built from them once the fourth
     * one arrives.
     */
    private ArrayList<String> mList;
    private String smscode;
    /**
     * Seconds left in the resend countdown, set to 90 by delay() and decremented on the Timer
     * thread.
     */
    private int time;
    private Timer timer;
    private LinearLayout pay_keyboard_one;
    private LinearLayout pay_keyboard_two;
    private LinearLayout pay_keyboard_three;
    private LinearLayout pay_keyboard_four;
    private LinearLayout pay_keyboard_five;
    private LinearLayout pay_keyboard_six;
    private LinearLayout pay_keyboard_seven;
    private LinearLayout pay_keyboard_eight;
    private LinearLayout pay_keyboard_nine;
    private LinearLayout pay_keyboard_zero;
    private LinearLayout pay_keyboard_del;
    private Button smscanlbtn;
    private ImInfo imInfo;
    public static String orderno;
    public static String ordertype;
    JSONArray array;

    /**
     * Created on the main thread while the activity is constructed, so each message is handled
     * there. Every message first stops any progress dialog started by submitOrderThread, then
     * dispatches on m.what. Worker threads store the server text in resultStr before sending, so
     * cases that show resultStr see the latest reply.
     */
    final Handler myhandler = new Handler() {

        @Override
        public void handleMessage(Message m) {
            ShowDialog.stopProgressDialog();
            switch (m.what) {
                case SDK_PAY_FLAG: {
                    // m.obj is the map returned by PayTask.payV2 in alipay().
                    PayResult payResult = new PayResult((Map<String, String>) m.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Intent intent = new Intent();
                        intent.setClass(ShopAddCarActivity.this, PaySucessActivity.class);
                        intent.putExtra("paymoney", shopcarAmtSum);
                        intent.putExtra("orderno", orderno);
                        intent.putExtra("ordertype", ordertype);
                        startActivity(intent);
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // Both failure alerts pass 0 as the last argument, which Ontrueclik maps
                        // to finish().
                        ShowAlter("提示", "您取消支付宝支付", "", "确定", false, 0);
                    } else {
                        ShowAlter("提示", "支付宝支付失败", "", "确定", false, 0);
                    }
                    break;
                }
                // General failure: on the SMS path (type 6) the screen closes, then the server
                // message, or a default refresh hint when it is empty, is toasted.
                case 36865:
                    if (paytype == 6) finish();
                    Toast.makeText(ShopAddCarActivity.this, Stringutil.isEmptyString(resultStr) ? "操作失败！请刷新" : resultStr, Toast.LENGTH_SHORT).show();
                    break;
                case 4097:
                    // Compares the fetched balance with the fixed 15 deduction. For example, price
                    // "30" and balance "20.5" give deposit_amt "15" and shopcarAmtSum "15", while
                    // balance "9" leaves the amount at "30". new BigDecimal throws
                    // NumberFormatException if deposit_balance is not numeric.
                    if (new BigDecimal(imInfo.deposit_balance).doubleValue() < new BigDecimal("15").doubleValue()) {
                        deposit_amt = "0.0";
                        tvdkm.setText("-" + deposit_amt);
                        shopcarAmtSum = price;
                        goods_price.setText("￥" + shopcarAmtSum);
                    } else {
                        tvdkm.setText("-15.00");
                        deposit_amt = "15";
                        shopcarAmtSum = new BigDecimal(price).subtract(new BigDecimal("15")).toString();
                        goods_price.setText("￥" + shopcarAmtSum);
                    }
                    tvleftdkm.setText(imInfo.deposit_balance);
                    break;
                case SDK_CHECK_FLAG: {
                    Toast.makeText(ShopAddCarActivity.this, "检查结果为：" + m.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Countdown tick, sent by delay()'s timer and by a successful SendSms. It keeps
                // the button disabled and showing the remaining seconds; at zero or below it
                // restores the button and stops the timer.
                case 4100:
                    getcode.setEnabled(false);
                    getcode.setBackground(getResources().getDrawable(R.drawable.roundbuttonno));
                    getcode.setText("(" + time + "S)");
                    if (time <= 0) {
                        getcode.setText("验证码");
                        getcode.setBackground(getResources().getDrawable(R.drawable.roundbutton));
                        getcode.setEnabled(true);
                        if (timer != null) timer.cancel();
                    }
                    break;
                // SMS request failed: re-enable the code button at once, stop the countdown, and
                // show the reason on the popup's error line.
                case 4101:
                    getcode.setBackground(getResources().getDrawable(R.drawable.roundbutton));
                    getcode.setText("验证码");
                    getcode.setEnabled(true);
                    if (timer != null) timer.cancel();
                    tverror.setText(Stringutil.isEmptyString(resultStr) ? "请求异常！请刷新" : resultStr);
                    break;
                case 4104: {
                    // Sent when submitOrder gets returncode "09"; the 10 passed here makes
                    // Ontrueclik open CheckLoginActivity.
                    ShowAlter("安全提示", "　　您的账号在其他设备上登录，如非本人操作请尽快退出并重新登录，请妥善保管短信验证码", "取消", "重新登录", true, 10);
                    break;
                }
                case 4105:
                    // Order accepted by submitOrder: close the SMS popup if it is open, then
                    // continue with the chosen method. submitOrder has already stored sign and
                    // orderInfo for Alipay, or wxinfo for WeChat, before sending this message.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    if (paytype == 6) {
                        Intent intent = new Intent(ShopAddCarActivity.this, PaySucessActivity.class);
                        intent.putExtra("paymoney", shopcarAmtSum);
                        intent.putExtra("orderno", orderno);
                        intent.putExtra("ordertype", ordertype);
                        startActivityForResult(intent, 801);
                    }
                    if (paytype == 1) {
                        alipay();
                    }
                    if (paytype == 2) {
                        weixpay();
                    }

                    if (paytype == 3) {
                    }
                    break;

            }

        }

    };
    private String resultStr;
    private PayReq payReq;


    private void getblandata() {
        // Runs getmuinfo off the main thread; any exception, including a failed request or a
        // missing JSON key, turns into message 36865.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    getmuinfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    myhandler.sendEmptyMessage(36865);
                    CLog.e("TAG", "------------获取异常");
                }
            }
        }).start();
    }


    /**
     * Posts customer_id to fetch the account balance. On returncode "00" the whole reply is parsed
     * into imInfo and message 4097 applies the deduction; otherwise 36865 shows returnmsg.
     */
    public void getmuinfo() throws Exception {
        Map<String, String> data = new HashMap<String, String>();
        data.put("customer_id", userid);
        JSONObject json = HttpUtil.Post("getBFGPlatCustomerAccountBalanceXlsV2_2.do", data);
        String code = json.getString("returncode");
        resultStr = json.getString("returnmsg");
        if (code.equals("00")) {
            imInfo = new ImInfo(json);
            myhandler.sendEmptyMessage(4097);
        } else {
            myhandler.sendEmptyMessage(36865);

        }
    }


    @Override
    protected void onCreate(Bundle arg0) {
        // Order matters here: initViews must run before choosePayType, which sets the check
        // images, and before the goods views are filled. price must be read before shopcarAmtSum
        // and inidata use it.
        super.onCreate(arg0);
        setContentView(R.layout.shopaddcar_main);
        initBarUtils.setWindowImmersiveState(this);
        AppManager.getAppManager().addActivity(this);
        // WeChat API handle, used by onClick to check that the client is installed and by
        // sendPayReq to launch payment.
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        instance=this;
        infoDao = new InfoDao(this);
        initViews();
        choosePayType(paytype);
        recharge_amt = getIntent().getStringExtra("recharge_amt");
        billId = getIntent().getStringExtra("billId");
        recharge_type = getIntent().getStringExtra("recharge_type");
        addphone = getIntent().getStringExtra("addphone");
        statuse = getIntent().getStringExtra("status");
        price = getIntent().getStringExtra("price");
        CPinfo cpinfo = (CPinfo) getIntent().getSerializableExtra("cpinfo");
        if (cpinfo != null && billId == null) {
            // LifeAddActivity and AddOilActivity hand their bill over as "cpinfo"
            recharge_amt = price = cpinfo.GoodsMPrice;
            billId = cpinfo.getOrderno();
            recharge_type = cpinfo.getAddtype();
        }
        // The starting amount due is the full price; onResume or message 4097 may lower it.
        shopcarAmtSum = price;
        goodname.setText("话费充值");
        goodnum.setText("x 1");
        goodprice.setText("￥" + price);
        inidata();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen. The deduction panel and the balance fetch apply only
        // for status "0" and price exactly "30"; otherwise the deduction is zeroed and the current
        // amount is shown.
        if (!Stringutil.isEmptyString(statuse) && statuse.equals("0") && price.equals("30")) {
            xfjlay.setVisibility(View.VISIBLE);
            if (CommentUtil.isNetworkConnected(this)) getblandata();
        } else {
            deposit_amt = "0.0";
            goods_price.setText("￥" + shopcarAmtSum);
            xfjlay.setVisibility(View.GONE);
        }
    }

    private void inidata() {
        // Builds the one-item list sent as resdata in submitOrder: name, quantity 1 and the unit
        // price. It must run after price is known.
        array = new JSONArray();
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("p_name", "话费充值");
            jsonobj.put("p_num", "1");
            jsonobj.put("p_m_price", price);
            array.put(jsonobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void choosePayType(int paytype2) {
        // Marks exactly one of the four check images and stores the value in paytype; any other
        // value changes nothing.
        switch (paytype2) {
            case 1:
                img01.setImageResource(R.drawable.adrsschoose);
                img02.setImageResource(R.drawable.adrsschoosefalse);
                img03.setImageResource(R.drawable.adrsschoosefalse);
                img04.setImageResource(R.drawable.adrsschoosefalse);
                paytype = paytype2;
                break;
            case 2:
                img01.setImageResource(R.drawable.adrsschoosefalse);
                img02.setImageResource(R.drawable.adrsschoose);
                img03.setImageResource(R.drawable.adrsschoosefalse);
                img04.setImageResource(R.drawable.adrsschoosefalse);
                paytype = paytype2;
                break;
            case 3:
                img01.setImageResource(R.drawable.adrsschoosefalse);
                img02.setImageResource(R.drawable.adrsschoosefalse);
                img03.setImageResource(R.drawable.adrsschoose);
                img04.setImageResource(R.drawable.adrsschoosefalse);
                paytype = paytype2;
                break;
            case 6:
                img01.setImageResource(R.drawable.adrsschoosefalse);
                img02.setImageResource(R.drawable.adrsschoosefalse);
                img03.setImageResource(R.drawable.adrsschoosefalse);
                img04.setImageResource(R.drawable.adrsschoose);
                paytype = paytype2;
                break;
        }

    }

    private void initViews() {
        // Binds the checkout views and registers this activity as click listener for the payment
        // rows, the back button and the pay button; onClick dispatches on view id.
        lay1 = (RelativeLayout) findViewById(R.id.lay1);
        lay2 = (RelativeLayout) findViewById(R.id.lay2);
        lay3 = (RelativeLayout) findViewById(R.id.lay3);
        img01 = (ImageView) findViewById(R.id.img01);
        img02 = (ImageView) findViewById(R.id.img02);
        img03 = (ImageView) findViewById(R.id.img03);
        img04 = (ImageView) findViewById(R.id.img04);
        tv8 = (TextView) findViewById(R.id.tv8);
        tv5 = (TextView) findViewById(R.id.tv5);
        tv6 = (TextView) findViewById(R.id.tv6);
        lay1.setOnClickListener(this);
        lay2.setOnClickListener(this);
        lay3.setOnClickListener(this);
        xfjlay = (LinearLayout) findViewById(R.id.xfjlay);
        goodname = (TextView) findViewById(R.id.goodname);
        goodnum = (TextView) findViewById(R.id.goodnum);
        goodprice = (TextView) findViewById(R.id.goodprice);
        tvleftdkm = (TextView) findViewById(R.id.tvleftdkm);
        tvdkm = (TextView) findViewById(R.id.tvdkm);
        backBtn = (Button) findViewById(R.id.back_btn2);
        backBtn.setOnClickListener(this);
        goods_price = (TextView) findViewById(R.id.goods_price);
        oderpay = (Button) findViewById(R.id.oderpay);
        oderpay.setOnClickListener(this);
    }

    private void submitOrderThread() {
        // Shows the progress dialog, then runs submitOrder on a new thread. Any exception becomes
        // message 36865, whose handler also closes the dialog.
        ShowDialog.startProgressDialog(this, "正在提交订单，请稍后...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    submitOrder();
                } catch (Exception e) {
                    myhandler.sendEmptyMessage(36865);
                }
            }
        }).start();
    }

    @Override
    public void Ontrueclik(int what) {
        // Receives the code passed to ShowAlter in this class: 10 opens login and 0 closes this
        // screen.
        super.Ontrueclik(what);
        if (what == 10) {
            Intent intent = new Intent(ShopAddCarActivity.this, CheckLoginActivity.class);
            startActivity(intent);
        }
        if (what == 0) {
            finish();
        }
    }

    private void submitOrder() throws Exception {
        // Sends the order as one Des3-encrypted JSON string in checkValue, keyed by
        // CommentUtil.getUUID, with customer_id in clear beside it. The reply's resData is
        // decrypted with the same key to get the payment parameters.
        JSONObject rawParams = new JSONObject();
        rawParams.put("customer_id", userid);
        rawParams.put("customer_name", username);
        rawParams.put("customer_tel", userphone);
        rawParams.put("qianmi_billId", billId);
        rawParams.put("qianmi_bill_type", recharge_type);
        rawParams.put("itemName", "话费充值");
        // order_real_pay is the amount after any deduction; order_pay is the full price.
        rawParams.put("order_real_pay", shopcarAmtSum);
        rawParams.put("deposit_amt", deposit_amt);
        rawParams.put("resdata", array.toString());
        rawParams.put("order_pay", price);
        // Carries the keypad digits on the SMS path.
        rawParams.put("verifyCode", smscode);
        rawParams.put("pay_way", String.valueOf(paytype));
        CLog.e("rawParams", rawParams.toString());
        Map<String, String> map = new HashMap<>();
        String string = Des3.encode(rawParams.toString(), CommentUtil.getUUID(this));
        map.put("checkValue", string);
        map.put("customer_id", userid);
        JSONObject json = HttpUtil.Post("addBFGMcOrderQMRechargeSafeV2_4ise7ck.do", map);
        String code = json.getString("returncode");
        resultStr = json.getString("returnmsg");
        if (code.equals("00")) {
            // On success: saves the shop name in preferences, records a deposit entry for addphone
            // with the current time, and keeps the order number and kind for PaySucessActivity.
            editor.putString("mc_name", "贝返商城").commit();
            // The hh pattern gives hours on a 1–12 clock.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            Date date = new Date();
            String formatDate = df.format(date);
            if (addphone != null) infoDao.DepositInsert(this, addphone, formatDate);
            // From here the amount passed to the success screen is the full price.
            shopcarAmtSum = price;
            mc_real_rebate = json.optString("mc_real_rebate");
            orderno=json.optString("order_no");
            ordertype=json.optString("trade_kind");
            // Payment parameters are decrypted with the same device key; which fields are read
            // depends on paytype.
            json = new JSONObject(Des3.decodehex(json.optString("resData"), CommentUtil.getUUID(this)));
            if (paytype == 1) {
                sign = json.optString("sign");
                orderInfo = json.optString("orderInfo");
            }
            // GetPrepayIdTask reads these fields later, so wxinfo must be set before message 4105
            // triggers weixpay.
            if (paytype == 2) wxinfo = json;
            myhandler.sendEmptyMessage(4105);
        } else if (code.equals("09")) {
            myhandler.sendEmptyMessage(4104);
        } else {
            myhandler.sendEmptyMessage(36865);
        }
    }

    private JSONObject wxinfo;

    private void weixpay() {
        // Called from the handler on the main thread, as AsyncTask.execute requires.
        GetPrepayIdTask getPrepayId = new GetPrepayIdTask();
        getPrepayId.execute();
    }

    private void sendPayReq() {
        msgApi.sendReq(payReq);
    }

    /**
     * No network request is made: doInBackground only copies fields from wxinfo into a PayReq, and
     * onPostExecute closes the dialog and hands the request to the WeChat client.
     */
    private class GetPrepayIdTask extends AsyncTask<Void, Void, PayReq> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ShopAddCarActivity.this, getString(R.string.app_tip), getString(R.string.getting_prepayid));
        }

        @Override
        protected void onPostExecute(PayReq result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            payReq = result;
            sendPayReq();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected PayReq doInBackground(Void... params) {

            PayReq req = new PayReq();
            req.appId = wxinfo.optString("appid");
            req.nonceStr = wxinfo.optString("nonce_str");
            // Fixed package value that the WeChat SDK expects for app payments.
            req.packageValue = "Sign=WXPay";
            req.partnerId = wxinfo.optString("mch_id");
            req.prepayId = wxinfo.optString("prepay_id");
            req.sign = wxinfo.optString("sign");
            req.timeStamp = wxinfo.optString("timestamp");

            return req;
        }
    }

    public void alipay() {
        // Joins orderInfo and sign from submitOrder into the payment string. payV2 blocks until
        // the Alipay flow ends, so it runs on its own thread and posts the result map as
        // SDK_PAY_FLAG.
        final String payInfo = orderInfo + "&sign=" + sign;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(ShopAddCarActivity.this);
                // true asks the SDK to show its loading view.
                Map<String, String> result = alipay.payV2(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                myhandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }


    @Override
    protected void onDestroy() {
        // Empties the public static order fields so a later screen does not read this order's
        // amount, rebate, number or kind.
        super.onDestroy();
        mc_real_rebate="";
        shopcarAmtSum="";
        orderno="";
        ordertype="";
    }


    /**
     * 发送短信
     */
    public void sendmsg() {
        // Requests an SMS code on a worker thread; any exception becomes 4101, which re-enables
        // the code button.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SendSms();
                } catch (Exception e) {
                    myhandler.sendEmptyMessage(4101);
                }
            }
        }).start();
    }

    /**
     * Posts the user's phone number to request a code. On "00" the server message is toasted
     * through runOnUiThread and message 4100 refreshes the countdown; otherwise 4101 resets the
     * button and shows the reason.
     */
    private void SendSms() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uname", userphone);
        JSONObject json = HttpUtil.Post("verifyBFAppRegCode.do", map);
        String code = json.getString("returncode");
        resultStr = json.getString("returnmsg");
        if (code.equals("00")) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastUtil.showToast(ShopAddCarActivity.this, Stringutil.isEmptyString(resultStr) ? "请求异常！请刷新" : resultStr);
                }
            });
            myhandler.sendEmptyMessage(4100);

        } else {
            myhandler.sendEmptyMessage(4101);

        }
    }


    public void delay() {
        // Starts a 90-second countdown: the first tick comes after one second and then one each
        // second, each sending 4100 before decrementing time. The handler stops the timer once it
        // reads zero or below. getcode must already exist, so oncreatSmsPop has to run first.
        time = 90;
        timer = new Timer();
        getcode.setEnabled(false);
        getcode.setBackground(getResources().getDrawable(R.drawable.roundbuttonno));
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                myhandler.sendEmptyMessage(4100);
                time--;
            }

        }, 1000, 1000);

    }


    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Dims the whole activity window behind the popup: 0.5 while it is shown, with 1 restored
        // by the dismiss listener.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;// 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 创建popupWindow_sendsms
     */
    private void oncreatSmsPop() {
        // Each call builds a fresh popup and clears the typed digits and smscode, so a new code
        // starts empty.
        mList = new ArrayList<>();
        mList.clear();
        smscode = "";
        View view = LayoutInflater.from(this).inflate(R.layout.sms_pop, null);
        IniPopView(view);
        // 创建对象  
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 动画效果
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        // 设置PopupWindow的弹出和消失效果
        // 这里是位于屏幕底部，底部弹出效果
        popupWindow.setFocusable(false);
        // Touches inside still reach the keypad while the popup itself takes no focus.
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);

        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swallows outside touches, so tapping beyond the popup neither dismisses it nor
                // reaches the screen behind. The cancel button or an accepted order closes it.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        });
        // Anchored to the pay button's window and placed at the bottom of the screen.
        popupWindow.showAtLocation(oderpay, Gravity.BOTTOM, 0, 0);
    }

    private void IniPopView(View view) {
        // Binds the popup views. The code button cancels any running countdown, restarts it and
        // requests a new SMS, so two timers never tick at once; the keypad, delete and cancel
        // buttons route to the activity's onClick.
        tverror = (TextView) view.findViewById(R.id.tverror);
        getcode = (TextView) view.findViewById(R.id.getcode);
        getcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (timer != null) timer.cancel();
                delay();
                sendmsg();
            }
        });
        sms_box1 = (TextView) view.findViewById(R.id.sms_box1);
        sms_box2 = (TextView) view.findViewById(R.id.sms_box2);
        sms_box3 = (TextView) view.findViewById(R.id.sms_box3);
        sms_box4 = (TextView) view.findViewById(R.id.sms_box4);
        smscanlbtn = (Button) view.findViewById(R.id.smscanlbtn);
        pay_keyboard_one = (LinearLayout) view.findViewById(R.id.pay_keyboard_one);
        pay_keyboard_two = (LinearLayout) view.findViewById(R.id.pay_keyboard_two);
        pay_keyboard_three = (LinearLayout) view.findViewById(R.id.pay_keyboard_three);
        pay_keyboard_four = (LinearLayout) view.findViewById(R.id.pay_keyboard_four);
        pay_keyboard_five = (LinearLayout) view.findViewById(R.id.pay_keyboard_five);
        pay_keyboard_six = (LinearLayout) view.findViewById(R.id.pay_keyboard_six);
        pay_keyboard_seven = (LinearLayout) view.findViewById(R.id.pay_keyboard_seven);
        pay_keyboard_eight = (LinearLayout) view.findViewById(R.id.pay_keyboard_eight);
        pay_keyboard_nine = (LinearLayout) view.findViewById(R.id.pay_keyboard_nine);
        pay_keyboard_zero = (LinearLayout) view.findViewById(R.id.pay_keyboard_zero);
        pay_keyboard_del = (LinearLayout) view.findViewById(R.id.pay_keyboard_del);
        smscanlbtn.setOnClickListener(this);
        pay_keyboard_one.setOnClickListener(this);
        pay_keyboard_two.setOnClickListener(this);
        pay_keyboard_three.setOnClickListener(this);
        pay_keyboard_four.setOnClickListener(this);
        pay_keyboard_five.setOnClickListener(this);
        pay_keyboard_six.setOnClickListener(this);
        pay_keyboard_seven.setOnClickListener(this);
        pay_keyboard_eight.setOnClickListener(this);
        pay_keyboard_nine.setOnClickListener(this);
        pay_keyboard_zero.setOnClickListener(this);
        pay_keyboard_del.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Handles clicks from both the checkout screen and the SMS popup by view id.
        switch (v.getId()) {
            case R.id.lay1:
                paytype = 1;
                choosePayType(paytype);
                break;
            case R.id.lay2:
                // WeChat can be selected only when its client is installed; otherwise the previous
                // choice stays.
                if (msgApi.isWXAppInstalled()) {
                    paytype = 2;
                    choosePayType(paytype);
                } else {
                    ToastUtil.showToast(ShopAddCarActivity.this, "您还未安装微信客户端！");
                }
                break;
            case R.id.lay3:
                paytype = 3;
                choosePayType(paytype);
                break;
            case R.id.lay4:
                paytype = 6;
                choosePayType(paytype);
                break;
            case R.id.back_btn2:
                finish();
                break;
            case R.id.oderpay:
                // When not logged in (islogin -1), the user goes to login first. Type 6 opens the
                // SMS popup before delay(), because delay uses the popup's code button; other
                // types submit at once.
                if (islogin == -1) {
                    Intent intent = new Intent(ShopAddCarActivity.this, CheckLoginActivity.class);
                    startActivity(intent);
                } else if (paytype == 6) {
                    if (timer != null) timer.cancel();
                    oncreatSmsPop();
                    delay();
                    sendmsg();

                } else {
                    submitOrderThread();
                }
                break;
            case R.id.smscanlbtn:
                if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
                break;
            //pop
            case R.id.pay_keyboard_one:
                // Digits are ignored once four are held, so the order is submitted once per entry.
                if (mList.size() < 4) {
                    mList.add("1");
                    updateUi();
                }
                break;
            case R.id.pay_keyboard_two:
                if (mList.size() < 4) {
                    mList.add("2");
                    updateUi();
                }
                break;
            case R.id.pay_keyboard_three:
                if (mList.size() < 4) {
                    mList.add("3");
                    updateUi();
                }
                break;
            case R.id.pay_keyboard_four:
                if (mList.size() < 4) {
                    mList.add("4");
                    updateUi();
                }
                break;
            case R.id.pay_keyboard_five:
                if (mList.size() < 4) {
                    mList.add("5");
                    updateUi();
                }
                break;
            case R.id.pay_keyboard_six:
                if (mList.size() < 4) {
                    mList.add("6");
                    updateUi();
                }
                break;
            case R.id.pay_keyboard_seven:
                if (mList.size() < 4) {
                    mList.add("7");
                    updateUi();
                }
                break;
            case R.id.pay_keyboard_eight:
                if (mList.size() < 4) {
                    mList.add("8");
                    updateUi();
                }
                break;
            case R.id.pay_keyboard_nine:
                if (mList.size() < 4) {
                    mList.add("9");
                    updateUi();
                }
                break;
            case R.id.pay_keyboard_zero:
                if (mList.size() < 4) {
                    mList.add("0");
                    updateUi();
                }
                break;
            case R.id.pay_keyboard_del:
                // Delete clears every digit, not just the last one, and resets smscode.
                mList.clear();
                smscode = "";
                updateUi();
                break;
        }

    }

    private void updateUi() {
        //输入为空
        if (mList.size() == 0) {
            //输入框都为空，没有数字显示
            sms_box1.setText("");
            sms_box2.setText("");
            sms_box3.setText("");
            sms_box4.setText("");
        } else
            //当只输入第一位的时候
            if (mList.size() == 1) {
                //第一个方块显示第一位输入的数字
                sms_box1.setText(mList.get(0));
                //第二三四位方块没有值
                sms_box2.setText("");
                sms_box3.setText("");
                sms_box4.setText("");
            } else
                //当只输入两位的时候
                if (mList.size() == 2) {
                    sms_box1.setText(mList.get(0));
                    sms_box2.setText(mList.get(1));
                    //第三四位方块没有值
                    sms_box3.setText("");
                    sms_box4.setText("");
                } else
                    //当只输入三位的时候
                    if (mList.size() == 3) {
                        sms_box1.setText(mList.get(0));
                        sms_box2.setText(mList.get(1));
                        sms_box3.setText(mList.get(2));
                        //第四位方块没有值
                        sms_box4.setText("");
                    } else
                        //当输入四位的时候
                        if (mList.size() == 4) {
                            sms_box1.setText(mList.get(0));
                            sms_box2.setText(mList.get(1));
                            sms_box3.setText(mList.get(2));
                            sms_box4.setText(mList.get(3));
                        }
        //当输入够四位之后
        if (mList.size() >= 4) {
            //则把列表的四个数字组成一个字符串
            for (int i = 0; i < mList.size(); i++) {
                smscode = smscode + mList.get(i);
            }
            submitOrderThread();
        }
    }


    public void AddShowAlter(String title, String content, String name1, String name2) {
        // Non-cancelable two-button dialog: the left button closes it and opens BuyxfjActivity,
        // and the right one closes it and submits the order.
        final Dialog mlertDialog = new Dialog(this, R.style.FullHeightDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.custmtoast, null);
        TextView tvtile = (TextView) view.findViewById(com.od.R.id.title);
        TextView tvcontent = (TextView) view.findViewById(com.od.R.id.content);
        Button yestrue = (Button) view.findViewById(R.id.yestrue);
        Button canclebtn = (Button) view.findViewById(R.id.canclebtn);
        tvtile.setText(title);
        canclebtn.setText(name1);
        yestrue.setText(name2);
        tvcontent.setText(content);
        canclebtn.setVisibility(View.VISIBLE);
        mlertDialog.setContentView(view);
        mlertDialog.setCancelable(false);
        mlertDialog.show();
        canclebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mlertDialog.dismiss();
                Intent intent = new Intent(ShopAddCarActivity.this, BuyxfjActivity.class);
                startActivity(intent);
            }
        });
        yestrue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mlertDialog.dismiss();
                submitOrderThread();
            }
        });
    }
}
