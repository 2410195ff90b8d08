/*
 * Checkout screen for one product passed in as JSON. It loads the customer's delivery address,
 * then the product's shipping fee, and shows both; the pay button submits an encrypted order and
 * starts the chosen payment. Each network call runs on a new worker thread that stores its result
 * in fields and posts a message code to myhandler. The handler does all UI work on the main thread
 * and chains the next step: 4097 (address) starts the fee request, 4099 fills the list, 4098
 * (promotion-code check) submits or asks for a code, and 4105 starts Alipay, WeChat Pay or the
 * contract screen.
 */
package com.android.abekj.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.hmkj.adapter.ComAdapter;
import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.entity.MyAddrData;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.Des3;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.PayResult;
import com.android.hmkj.util.ScreenUtils;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.ListViewForScrollView;
import com.android.ibeierbuy.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * userid, islogin, ShowAlter and Ontrueclik are not declared here and come from the BaseActivity
 * hierarchy.
 */
public class CreditGoodPayAct extends BaseActivity implements OnClickListener {

    /**
     * Alipay result codes share myhandler with the server codes 4097–4105 and 36865–36867, so new
     * codes must not collide with any of them.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * Defaults to WeChat (2). onCreate applies it through choosePayType, falling back to Alipay (1)
     * when WeChat is not installed.
     */
    private int paytype = 2;
    /**
     * Selection icons for pay types 1, 2, 3 and 6 in that order; choosePayType marks exactly one
     * of them as chosen.
     */
    private ImageView img01, img02, img03, img04;
    private TextView tvshopprice, tvbuyname, tvbuyphone, tvbuyadrss, goods_price;
    private EditText order_bz;
    private ListViewForScrollView lvlist;
    /**
     * lay1 to lay4 are the tap targets for pay types 1, 2, 3 and 6 (see onClick); chooseadrslay
     * opens the address picker.
     */
    private RelativeLayout lay1, lay2, lay3, lay4, lay5, chooseadrslay;
    private Button backBtn, oderpay;
    /**
     * Public static so they can be read outside this instance; onDestroy resets them to empty
     * strings. shopcarAmtSum first holds the product price (IniJsonData) and is then replaced by
     * send_fee (IntiData).
     */
    public static String goodPrice;
    public static String shopcarAmtSum;//商品列表上来的总价格
    /**
     * Quantity as text, taken from p_num; only used for the item-count label.
     */
    private String shopcarbuynum;
    /**
     * Raw product JSON from the "resdata" extra; parsed by IniJsonData and also sent unchanged
     * inside the order body.
     */
    private String jsondata;
    /**
     * Holds exactly one item built from jsondata.
     */
    private List<CPinfo> cPinfos;


    /**
     * Used both for the WeChat install check and to send the PayReq, so it must be registered
     * before either.
     */
    private IWXAPI msgApi;
    /**
     * Last returnmsg from any server call, written on worker threads and read by the 36865 toast
     * and 36867 alert, which fall back to a generic text when it is empty.
     */
    private String resultStr;

    /**
     * Set from resData1 by getmuinfo or from the picker in onActivityResult; submitOrder reads its
     * ID.
     */
    private MyAddrData addrData;

    public static CreditGoodPayAct instance = null;
    private TextView tvwlprice, tvgoodallnum;
    /**
     * Shipping fee text from getGoodFee; reused as every amount field in submitOrder and as the
     * displayed total.
     */
    private String send_fee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_good_pay_main);
        initBarUtils.setWindowImmersiveState(this);
        AppManager.getAppManager().addActivity(this);
        msgApi = WXAPIFactory.createWXAPI(CreditGoodPayAct.this, null);
        // 将该app注册到微信
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        // May be null when the extra is absent; submitOrder then leaves out the resdata field.
        jsondata = getIntent().getStringExtra("resdata");
        instance = CreditGoodPayAct.this;
        initViews();
        // initViews must run first because choosePayType writes to the icon views; without WeChat
        // installed, Alipay (1) is preselected.
        choosePayType(msgApi.isWXAppInstalled() ? paytype : 1);
        // Without a connection no request starts, so address, fee and product list stay empty.
        if (CommentUtil.isNetworkConnected(this)) {
            getblandata();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static order fields so values from this order do not stay in them after the
        // screen closes.
        super.onDestroy();
        shopcarAmtSum = "";
        goodPrice = "";
        orderno = "";
        ordertype = "";
    }

    /**
     * Runs on the main thread from case 4097, so the list is only built after the address call
     * succeeded. E.g. {"p_name":"A","p_m_price":"99","p_num":2} gives GoodsName "A", GoodsPrice
     * "99", buy_num 2 and shopcarbuynum "2"; missing keys give "" or 0. A JSONException is only
     * logged, and then no fee request starts.
     */
    private void IniJsonData() {
        try {
            cPinfos = new ArrayList<>();
            cPinfos.clear();
            JSONObject jsonobject = new JSONObject(jsondata);
            CPinfo cPinfo = new CPinfo();
            cPinfo.GoodsName = jsonobject.optString("p_name");
            cPinfo.p_standard = jsonobject.optString("p_standard");
            cPinfo.GoodsPrice = jsonobject.optString("p_m_price");
            cPinfo.buy_num = jsonobject.optInt("p_num");
            cPinfo.smallimg = jsonobject.optString("p_img");
            cPinfo.deposit_amt = jsonobject.optString("deposit_amt");
            cPinfo.p_id = jsonobject.optString("p_id");
            cPinfos.add(cPinfo);
            shopcarAmtSum = cPinfo.GoodsPrice;
            goodPrice = cPinfo.GoodsPrice;
            shopcarbuynum = cPinfos.get(0).buy_num + "";
            getGoodFeeThread(cPinfo.p_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs getGoodFee off the main thread; any exception, including a missing returncode or
     * returnmsg, becomes message 36865.
     */
    private void getGoodFeeThread(final String p_id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getGoodFee(p_id);
                } catch (Exception e) {
                    e.printStackTrace();
                    myhandler.sendEmptyMessage(36865);
                }
            }
        }).start();
    }

    /*
     * 根据商品编号获取运费
     */
    public void getGoodFee(String p_id) throws Exception {
        // Returncode "00" stores send_fee and posts 4099; any other code posts 36865 with
        // returnmsg already in resultStr.
        Map<String, String> params = new HashMap<String, String>();
        params.put("customer_id", userid);
        params.put("p_id", p_id);
        params.put("checkValue", CommentUtil.getUUID(this));
        JSONObject jsonobject = HttpUtil.PostJson("getXYGPlatProductTradeInfoV2_7_1.do", params);
        String resultcode = jsonobject.getString("returncode");
        resultStr = jsonobject.getString("returnmsg");
        if (resultcode.equals("00")) {
            send_fee = jsonobject.optString("send_fee");
            myhandler.sendEmptyMessage(4099);
        } else {
            myhandler.sendEmptyMessage(36865);
        }
    }

    private void getblandata() {
        // The dialog is stopped by the handler on whatever message arrives next, success or
        // failure.
        ShowDialog.startProgressDialog(this, "请稍后...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getmuinfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    myhandler.sendEmptyMessage(36865);
                }
            }
        }).start();
    }

    /**
     * Only resData1 of a "00" response is used, as the delivery address; it is passed to
     * MyAddrData as returned, possibly null.
     */
    public void getmuinfo() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("customer_id", userid);

        // Unlike the other requests this one uses Post rather than PostJson and sends no
        // checkValue.
        JSONObject jsonobject = HttpUtil.Post("getBFGPlatCustomerAccountBalanceXlsV2_2.do", params);
        String resultcode = jsonobject.getString("returncode");
        resultStr = jsonobject.getString("returnmsg");
        if (resultcode.equals("00")) {
            addrData = new MyAddrData(jsonobject.optJSONObject("resData1"));
            myhandler.sendEmptyMessage(4097);
        } else {
            myhandler.sendEmptyMessage(36865);
        }
    }

    /**
     * Updates the four icons and paytype for types 1, 2, 3 and 6; any other value changes nothing.
     * onClick sets paytype before calling, and each case assigns it again.
     */
    private void choosePayType(int type) {
        switch (type) {
            case 1:// 支付宝
                img01.setImageResource(R.drawable.adrsschoose);
                img02.setImageResource(R.drawable.adrsschoosefalse);
                img03.setImageResource(R.drawable.adrsschoosefalse);
                img04.setImageResource(R.drawable.adrsschoosefalse);

                paytype = type;
                break;
            case 2:// 微信
                img01.setImageResource(R.drawable.adrsschoosefalse);
                img02.setImageResource(R.drawable.adrsschoose);
                img03.setImageResource(R.drawable.adrsschoosefalse);
                img04.setImageResource(R.drawable.adrsschoosefalse);

                paytype = type;
                break;
            case 3:
                img01.setImageResource(R.drawable.adrsschoosefalse);
                img02.setImageResource(R.drawable.adrsschoosefalse);
                img03.setImageResource(R.drawable.adrsschoose);
                img04.setImageResource(R.drawable.adrsschoosefalse);

                paytype = type;
                break;
            case 6:
                img01.setImageResource(R.drawable.adrsschoosefalse);
                img02.setImageResource(R.drawable.adrsschoosefalse);
                img03.setImageResource(R.drawable.adrsschoosefalse);
                img04.setImageResource(R.drawable.adrsschoose);

                paytype = type;
                break;
        }
    }

    /**
     * Binds views and listeners; must run before choosePayType and before any handler message,
     * since both write to these views.
     */
    private void initViews() {
        tvwlprice = (TextView) findViewById(R.id.tvwlprice);
        tvgoodallnum = (TextView) findViewById(R.id.tvgoodallnum);
        lay1 = (RelativeLayout) findViewById(R.id.lay1);
        lay2 = (RelativeLayout) findViewById(R.id.lay2);
        lay3 = (RelativeLayout) findViewById(R.id.lay3);
        lay4 = (RelativeLayout) findViewById(R.id.lay4);
        lay5 = (RelativeLayout) findViewById(R.id.lay5);
        chooseadrslay = (RelativeLayout) findViewById(R.id.chooseadrslay);
        chooseadrslay.setOnClickListener(this);

        img01 = (ImageView) findViewById(R.id.img01);
        img02 = (ImageView) findViewById(R.id.img02);
        img03 = (ImageView) findViewById(R.id.img03);
        img04 = (ImageView) findViewById(R.id.img04);

        tvshopprice = (TextView) findViewById(R.id.tvshopprice);

        tvbuyname = (TextView) findViewById(R.id.tvbuyname);
        tvbuyphone = (TextView) findViewById(R.id.tvbuyphone);
        tvbuyadrss = (TextView) findViewById(R.id.tvbuyadrss);
        lay1.setOnClickListener(this);
        lay2.setOnClickListener(this);
        lay3.setOnClickListener(this);
        lay4.setOnClickListener(this);
        order_bz = (EditText) findViewById(R.id.order_bz);
        lvlist = (ListViewForScrollView) findViewById(R.id.sublvforcar);
        backBtn = (Button) findViewById(R.id.back_btn2);
        backBtn.setOnClickListener(this);
        goods_price = (TextView) findViewById(R.id.goods_price);
        oderpay = (Button) findViewById(R.id.oderpay);
        oderpay.setOnClickListener(this);
    }

    /**
     * Unlike the other wrappers the catch logs nothing; any failure, e.g. addrData still null
     * because no address was loaded or picked, just posts 36865.
     */
    private void submitOrderThread() {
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

    /**
     * Built with the no-argument constructor in a field initializer, so it uses the looper of the
     * thread creating the activity, the main thread. Every message first stops the progress
     * dialog, including success steps that then start the next request.
     */
    final Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                case 4097:
                    // A missing address object, phone or street hides name and phone and prompts
                    // to add an address; the product list is loaded either way.
                    if (addrData == null
                            || Stringutil.isEmptyString(addrData.Mobile)
                            || Stringutil.isEmptyString(addrData.Address)) {
                        tvbuyphone.setVisibility(View.GONE);
                        tvbuyname.setVisibility(View.GONE);
                        tvbuyadrss.setText("添加收货地址(请点击添加)");
                    } else {
                        tvbuyphone.setVisibility(View.VISIBLE);
                        tvbuyname.setVisibility(View.VISIBLE);
                        tvbuyphone.setText(addrData.Mobile);
                        tvbuyname.setText(addrData.Consignee);
                        tvbuyadrss.setText("收件地址: " + addrData.CityName + addrData.Address);
                    }
                    // Starting the parse and fee request here keeps the address and fee calls
                    // sequential.
                    IniJsonData();
                    break;
                case 4098:
                    // getBind sets is_extend before posting 4098, and optString yields "" rather
                    // than null for a missing key. "1" submits at once; anything else asks for a
                    // promotion code first.
                    if (is_extend.equals("1")) {
                        submitOrderThread();
                    } else {
                        ShowBindAlter();
                    }
                    break;
                case 4099:
                    // E.g. send_fee "10" shows "10元"; IntiData then fills the list and totals.
                    tvwlprice.setText(send_fee + "元");
                    IntiData();
                    break;
                case 4104:
                    // The mark 10 passed here is the value Ontrueclik checks to open the login
                    // screen.
                    ShowAlter("安全提示", "　　您的账号在其他设备上登录，"
                            + "如非本人操作请尽快退出并重新登录，请妥善保管短信验证码", "取消",
                            "重新登录", true, 10);
                    break;
                case 4105:
                    // paytype is read again here, so a selection changed while the order request
                    // ran decides which payment starts.
                    if (paytype == 1) {
                        alipay();
                    }
                    if (paytype == 2) {
                        weixpay();
                    }
                    if (paytype == 6) {
                        // Balance payment needs no SDK, so it goes straight to the contract screen
                        // with the new order number.
                        startActivity(new Intent(CreditGoodPayAct.this, CreditContractAct.class).putExtra("orderno", orderno));
                    }
                    break;
                case 36867:
                    // Code 03 from submitOrder is shown as a modal alert instead of a toast.
                    ShowAlter("提示", !Stringutil.isEmptyString(resultStr) ? resultStr : "操作失败！请刷新", "", "我已知晓", false, 100);
                    break;
                case 36865:
                    // Shared failure path for every request; Bind also posts this code on success,
                    // so the server message appears as a toast either way.
                    Toast.makeText(CreditGoodPayAct.this, !Stringutil.isEmptyString(resultStr) ? resultStr : "操作失败！请刷新",
                            Toast.LENGTH_SHORT).show();
                    break;

                // Only status "9000" opens the contract screen; "6001" is reported as a user
                // cancel, and every other status, including "8000", as a failure.
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResultStatus();
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    if (TextUtils.equals(resultInfo, "9000")) {
                        Intent intent = new Intent();
                        intent.setClass(CreditGoodPayAct.this,
                                CreditContractAct.class);
                        intent.putExtra("orderno", orderno);
                        startActivity(intent);
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultInfo, "6001")) {
                            ShowAlter("提示", "您取消支付宝支付", "", "确定", false, 0);

                        } else {
                            ShowAlter("提示", "支付宝支付失败", "", "确定", false, 0);

                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(CreditGoodPayAct.this, "检查结果为：" + msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }

        ;
    };
    /**
     * Promotion-code flag from getBind; "1" lets the pay button go straight to submitOrder.
     */
    private String is_extend;

    /**
     * Mark 10 comes from the other-device login alert in case 4104; other marks only get the base
     * behaviour.
     */
    @Override
    public void Ontrueclik(int mark) {
        super.Ontrueclik(mark);
        if (mark == 10) {
            startActivity(new Intent(this, CheckLoginActivity.class));
        }
    }

    /**
     * Runs on a worker thread and reads order_bz there. Every amount field is send_fee: with
     * send_fee "10", order_pay, send_fee, order_real_pay and product_amt are all "10", and pay_way
     * is paytype as text, e.g. "6". The whole JSON is Des3-encrypted with the device UUID as key
     * into checkValue.
     */
    private void submitOrder() throws Exception {
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("customer_id", userid);
        jsonobject.put("note", order_bz.getText().toString());
        if (!Stringutil.isEmptyString(jsondata))
            jsonobject.put("resdata", jsondata);
        jsonobject.put("order_pay", send_fee);
        jsonobject.put("send_fee", send_fee);
        jsonobject.put("c_address_id", addrData.ID);
        jsonobject.put("order_real_pay", send_fee);
        jsonobject.put("product_amt", send_fee);

        jsonobject.put("pay_way", String.valueOf(paytype));
        Map<String, String> params = new HashMap<String, String>();
        params.put("checkValue", Des3.encode(jsonobject.toString(), CommentUtil.getUUID(this)));
        params.put("customer_id", userid);

        JSONObject js = HttpUtil.PostJson("addXYGSafePlatOrderPayV2_7_1fpe82p.do", params);
        String resultcode = js.getString("returncode");
        resultStr = js.getString("returnmsg");
        if (resultcode.equals("00")) {
            // Kept in static fields so the payment step and the contract screen can use the order
            // number.
            orderno = js.optString("order_no");
            ordertype = js.optString("trade_kind");

            // resData arrives hex-encoded and Des3-encrypted with the same UUID key; a decode or
            // JSON error throws into submitOrderThread's catch and posts 36865.
            JSONObject resData = new JSONObject(Des3.decodehex(js.optString("resData"), CommentUtil.getUUID(this)));
            CLog.e("------------------", resData.toString());
            // Only pay types 1 and 2 store payment data here. Type 6 (the balance) is paid with the
            // order itself; type 3 can still be selected and submitted, but case 4105 starts no
            // payment for it.
            if (paytype == 1) {
                sign = resData.optString("sign");
                orderInfo = resData.optString("orderInfo");
            }
            if (paytype == 2) {
                wxinfo = resData;
            }

            myhandler.sendEmptyMessage(4105);
        } else if (resultcode.equals("09")) {
            myhandler.sendEmptyMessage(4104);
        } else if (resultcode.equals("03")) {
            myhandler.sendEmptyMessage(36867);
        } else {
            myhandler.sendEmptyMessage(36865);
        }
    }

    /**
     * Written by GetPrepayIdTask on the main thread just before sendPayReq reads it.
     */
    private PayReq payReq;
    /**
     * doInBackground makes no network call: it copies the fields submitOrder stored in wxinfo into
     * a PayReq. The dialog shows around that step, then onPostExecute sends the request to WeChat.
     */
    private class GetPrepayIdTask extends
            AsyncTask<Void, Void, PayReq> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(CreditGoodPayAct.this, getString(R.string.app_tip), getString(R.string.getting_prepayid));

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
            // Fixed package value the WeChat Pay SDK expects for app payments; the other fields
            // must be exactly what the server signed.
            req.packageValue = "Sign=WXPay";
            req.partnerId = wxinfo.optString("mch_id");
            req.prepayId = wxinfo.optString("prepay_id");
            req.sign = wxinfo.optString("sign");
            req.timeStamp = wxinfo.optString("timestamp");
            return req;
        }
    }

    /**
     * Decrypted resData for pay type 2, carrying appid, mch_id, prepay_id, nonce_str, timestamp
     * and sign.
     */
    private JSONObject wxinfo;

    private void weixpay() {
        // An AsyncTask runs only once, so each payment creates a new one.
        GetPrepayIdTask prepayid = new GetPrepayIdTask();
        prepayid.execute();
    }

    private void sendPayReq() {
        // Uses the API registered in onCreate; the payment outcome is not delivered to myhandler.
        msgApi.sendReq(payReq);
    }

    /**
     * Alipay order string and its signature from resData, set only when paytype is 1.
     */
    private String orderInfo, sign;
    /**
     * Set by submitOrder, cleared in onDestroy; orderno is handed to CreditContractAct.
     */
    public static String orderno, ordertype;

    /**
     * 调用支付宝支付
     */
    public void alipay() {
        /**
         * 完整的符合支付宝参数规范的订单信息
         */
        final String payInfo = orderInfo + "&sign=" + sign;

        // payInfo joins the server's order string and signature as orderInfo&sign=sign. payV2
        // blocks until the Alipay flow ends, so it runs on its own thread; true asks the SDK to
        // show its loading view, and the result map returns as SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(CreditGoodPayAct.this);
                Map<String, String> result = alipay.payV2(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                myhandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /* 地址回调 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 20 is the one chooseadrslay uses for MyAddrActivity; a cancelled pick keeps
        // the old address. The new addrData also decides the c_address_id of the next order.
        if (requestCode == 20 && resultCode == RESULT_OK) {
            addrData = (MyAddrData) data.getSerializableExtra("adrss");
            tvbuyphone.setVisibility(View.VISIBLE);
            tvbuyname.setVisibility(View.VISIBLE);
            tvbuyphone.setText(addrData.Mobile);
            tvbuyname.setText(addrData.Consignee);
            tvbuyadrss.setText(addrData.CityName + addrData.Address);
        }
    }

    public void backgroundAlpha(float f) {
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f;// 0.0 - 1.0
        getWindow().setAttributes(lp);
    }

    /**
     * First step of the pay button: checks whether a promotion code is bound before any order is
     * submitted.
     */
    private void getBinData() {
        ShowDialog.startProgressDialog(this, "请稍后...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getBind();
                } catch (Exception e) {
                    e.printStackTrace();
                    myhandler.sendEmptyMessage(36865);
                }
            }
        }).start();
    }

    /**
     * On "00" reads resData.is_extend and posts 4098; a missing resData throws and the caller
     * turns that into 36865.
     */
    public void getBind() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("customer_id", userid);
        params.put("checkValue", CommentUtil.getUUID(this));
        JSONObject jsonobject = HttpUtil.PostJson("xygPlatformCustomerByCustomerIdV2_7_1.do", params);
        String resultcode = jsonobject.getString("returncode");
        resultStr = jsonobject.getString("returnmsg");
        if (resultcode.equals("00")) {
            is_extend = jsonobject.optJSONObject("resData").optString("is_extend");
            myhandler.sendEmptyMessage(4098);
        } else {
            myhandler.sendEmptyMessage(36865);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn2:
                finish();
                break;
            case R.id.oderpay:
                // islogin == -1 sends the user to log in instead of starting the order flow.
                if (islogin == -1) {
                    startActivity(new Intent(this, CheckLoginActivity.class));
                } else {
                    getBinData();
                }

                break;
            case R.id.lay1:
                paytype = 1;
                choosePayType(paytype);
                break;
            case R.id.lay2:
                // WeChat can only be chosen when its app is installed; otherwise the current
                // choice stays.
                if (msgApi.isWXAppInstalled()) {
                    paytype = 2;
                    choosePayType(paytype);
                    break;
                } else {
                    ToastUtil.showToast(this, "您还未安装微信客户端！");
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
            case R.id.chooseadrslay:
                startActivityForResult(new Intent(CreditGoodPayAct.this, MyAddrActivity.class), 20);
                break;
            default:
                break;
        }
    }

    /**
     * Called from case 4099 once the fee is known. Both price labels show send_fee, not the
     * product price: with GoodsPrice "99" and send_fee "10", shopcarAmtSum becomes "10" and both
     * read "￥10".
     */
    private void IntiData() {
        ComAdapter<CPinfo> adapter = new ComAdapter<CPinfo>(cPinfos, R.layout.sublvforcar_item) {

            @Override
            public void bindView(ViewHolder holder, CPinfo obj) {
                holder.setText(R.id.goodname, obj.GoodsName);
                holder.setText(R.id.goodgg, obj.p_standard);
                holder.setText(R.id.goodprice, "￥ " + obj.GoodsPrice);
                holder.setText(R.id.goodnum, "X " + obj.buy_num);
                holder.setURLImageResource(R.id.goodimg, obj.smallimg);
            }
        };
        lvlist.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        tvgoodallnum.setText("共" + shopcarbuynum + "件商品");

        shopcarAmtSum = send_fee;
        tvshopprice.setText("￥" + shopcarAmtSum);
        goods_price.setText("￥" + shopcarAmtSum);
    }

    /**
     * Promotion-code dialog that back and outside taps cannot close, sized to 80% of the screen
     * width (e.g. 864 px on a 1080 px screen). Blank input only shows a toast and keeps the dialog
     * open; otherwise the dialog closes and BinData sends the code. No order is submitted
     * afterwards, so the user taps pay again.
     */
    public void ShowBindAlter() {
        final Dialog dialog = new Dialog(this,
                R.style.FullHeightDialog);
        View layout = LayoutInflater.from(this).inflate(
                R.layout.bind_code_dialog, null);
        final EditText ed_input_code = (EditText) layout
                .findViewById(R.id.ed_input_code);
        Button yesBtn = (Button) layout.findViewById(R.id.yestrue);
        Button cancelBtn = (Button) layout.findViewById(R.id.canclebtn);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int width = ScreenUtils.getScreenWidth(this);
        params.width = (int) (width * 0.8);
        window.setAttributes(params);
        dialog.show();
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        yesBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Stringutil.isEmptyString(ed_input_code.getText().toString()
                        .trim())) {
                    ToastUtil.showToast(CreditGoodPayAct.this, "请输入推广编号");
                } else {
                    dialog.dismiss();
                    BinData(ed_input_code.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Same worker-thread pattern as the other requests; exceptions post 36865.
     */
    private void BinData(final String code) {
        ShowDialog.startProgressDialog(this, "请稍后...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bind(code);
                } catch (Exception e) {
                    e.printStackTrace();
                    myhandler.sendEmptyMessage(36865);
                }
            }
        }).start();
    }

    /**
     * Both outcomes post 36865, so the user only sees returnmsg; is_extend is refreshed only when
     * the pay button runs getBind again.
     */
    public void Bind(String code) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("customer_id", userid);
        params.put("extend_code", code);
        params.put("checkValue", CommentUtil.getUUID(this));
        JSONObject jsonobject = HttpUtil.PostJson("bindCustomerAgCodev2_7_1.do", params);
        String resultcode = jsonobject.getString("returncode");
        resultStr = jsonobject.getString("returnmsg");
        if (resultcode.equals("00")) {
            myhandler.sendEmptyMessage(36865);
        } else {
            myhandler.sendEmptyMessage(36865);
        }
    }

}
