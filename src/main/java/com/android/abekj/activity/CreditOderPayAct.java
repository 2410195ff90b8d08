/*
 * Pays one installment of an order, or its whole remaining balance, through Alipay or WeChat.
 * onCreate reads the order number and stage type from the Intent and loads the stage details on a
 * worker thread. Each result comes back to the main thread as a message to myhandler, which fills
 * the views and the stage list and writes the static amount fields that submitOrder later reads.
 * The pay button posts the Des3-encoded order on another thread; on success the handler starts
 * Alipay or WeChat according to paytype, and the Alipay outcome returns to the same handler.
 * Submitting before the details have loaded leaves the amounts null or empty, so the BigDecimal
 * parsing throws and the failure message is shown.
 */
package com.android.abekj.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.hmkj.adapter.BaseRecyclerAdapter;
import com.android.hmkj.adapter.LayoutManagerTool;
import com.android.hmkj.adapter.ViewHolder;
import com.android.hmkj.entity.FenqInfo;
import com.android.hmkj.entity.fenqPayInfo;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.Des3;
import com.android.hmkj.util.GsonUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.PayResult;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.NoScrollRecyclerView;
import com.android.ibeierbuy.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * 功能描述：分期支付 逻辑页面
 * </p>
 */
public class CreditOderPayAct extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate to the most recently created screen of this type.
     */
    public static CreditOderPayAct instance;
    private Button backBtn, oderpay;
    private ImageView img01, img02;
    private RelativeLayout lay1, lay2;
    private String shopcarbuynum;
    private String no;
    /**
     * Shared amounts held as decimal strings. The 4097 branch fills shopcarAmtSum (the all-stages
     * total), stage_pay and stage_fee_pay; submitOrder parses them with BigDecimal, and onDestroy
     * resets them to empty strings.
     */
    public static String shopcarAmtSum, orderno, ordertype, goodPrice, stage_pay, stage_fee_pay;
    private int paytype = 2;// 支付方式 1支付宝 2 微信
    private IWXAPI msgApi;
    /**
     * Alipay order string and signature taken from the submit response; alipay joins them as
     * orderInfo&sign=sign.
     */
    private String sign, orderInfo;
    private PayReq payReq;
    /**
     * Decoded submit response, kept whole for WeChat; GetPrepayIdTask reads its appid, mch_id,
     * prepay_id and other fields.
     */
    private JSONObject wxinfo;

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Stage type sent to the server. It starts as the Intent's pay_type and becomes "99" when the
     * whole balance is chosen.
     */
    private String cruType;
    /**
     * Stage type as received in the Intent; it labels the current stage and restores cruType.
     */
    private String pay_type;

    private NoScrollRecyclerView frecycle;

    private ImageView iv_01;
    private TextView tvType;
    private TextView tvPayTime;
    private TextView tvPay;
    private TextView tvOldView;
    private TextView tvOldPay;
    private TextView tvallmoney;
    private ImageView ivAllSign;
    private TextView tv_em;

    /**
     * Last returnmsg from the server, shown by the 36865 branch. It keeps its previous value
     * (initially null) when a request fails before a response is read.
     */
    private String resultStr;

    /**
     * Runs on the main thread. Worker threads hand their results back as message codes, so view
     * changes and payment launches happen on the UI thread.
     */
    final Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message ends the wait, so the progress dialog from either the loader or the
            // submit closes whatever the outcome.
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    String resultStatus = payResult.getResultStatus();

                    // Only the success status closes the screen; a cancel or any other status
                    // shows an alert and leaves it open.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(CreditOderPayAct.this, "支付宝支付成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ShowAlter("提示", "您取消支付宝支付", "", "确定", false, 0);
                    } else {
                        ShowAlter("提示", "支付宝支付失败", "", "确定", false, 0);
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(CreditOderPayAct.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }

                // Stage details have loaded. This fills the current stage label, time and amount,
                // hides the penalty rows when the penalty is zero, and stores the amounts that
                // submitOrder will combine.
                case 4097:
                    if (payInfo != null) {
                        tvType.setText("第" + pay_type + "期");
                        tvPayTime.setText("付款时间:" + payInfo.getStage_time());
                        tvPay.setText(payInfo.getStage_pay() + "元");

                        // A zero penalty is stored as "0" so the BigDecimal sum in submitOrder
                        // still parses.
                        if (payInfo.getStage_fee_pay() == 0) {
                            tvOldView.setVisibility(View.GONE);
                            tvOldPay.setVisibility(View.GONE);
                            stage_fee_pay = "0";
                        } else {
                            tvOldView.setVisibility(View.VISIBLE);
                            tvOldPay.setText("违约金额:" + payInfo.getStage_fee_pay() + "元");
                            stage_fee_pay = payInfo.getStage_fee_pay() + "";
                        }
                        stage_pay = payInfo.getStage_pay();
                        shopcarAmtSum = payInfo.getAll_stage_pay();
                        tvallmoney.setText(payInfo.getAll_stage_pay() + "元");
                    }
                    // Runs even when payInfo is null, so the list shows whatever stages were
                    // loaded.
                    initFenRecyclerView();
                    break;
                // The session check failed. The alert passes 10, so confirming it reaches
                // Ontrueclik and opens the login screen.
                case 4104:
                    ShowAlter("安全提示", "　　您的账号在其他设备上登录，如非本人操作请尽快退出并重新登录，请妥善保管短信验证码", "取消", "重新登录", true, 10);
                    break;
                // The order was accepted and its payment data decoded. paytype picks which SDK to
                // call, and because paytype is only ever set to 1 or 2, exactly one branch runs.
                case 4105:
                    // 支付时验证通过
                    if (paytype == 1) {

                        alipay();

                    }
                    if (paytype == 2) {
                        weixpay();
                    }
                    break;
                // Reached when either request fails, whether by server error code or by a thrown
                // exception; it also reveals the tv_em view.
                case 36865:
                    tv_em.setVisibility(View.VISIBLE);

                    // Falls back to a fixed message when returnmsg was empty or never read.
                    final Toast toast = Toast.makeText(CreditOderPayAct.this, Stringutil.isEmptyString(resultStr) ? "操作失败！请刷新" : resultStr, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
            }
        }

        ;
    };

    /**
     * Returns the constant sign_type parameter naming RSA, already in key="value" form.
     */
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_pay_order_main);
        initBarUtils.setWindowImmersiveState(this);
        AppManager.getAppManager().addActivity(this);
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WX_APP_ID");
        // Order number and stage type for this screen; both go into every request body.
        no = getIntent().getStringExtra("orderno");
        pay_type = getIntent().getStringExtra("pay_type");
        cruType = pay_type;
        instance = this;
        initViews();
        // WeChat (2) is preselected only when its app is installed, else Alipay (1).
        choosePayType(msgApi.isWXAppInstalled() ? paytype : 1);
        // Without a network the details are never requested, so the amounts stay unset and the
        // list stays empty.
        if (CommentUtil.isNetworkConnected(this)) {
            getblandata();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static amounts so a later instance does not start with this order's values;
        // they become empty strings, not null.
        super.onDestroy();
        shopcarAmtSum = "";
        orderno = "";
        ordertype = "";
        stage_pay = "";
        stage_fee_pay = "";
    }

    /**
     * Shows the progress dialog on the calling thread before the worker starts; the handler closes
     * it on any result.
     */
    private void getblandata() {

        // 获取分期支付信息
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
     * Blocking request, called off the main thread. Return code "00" means success; the stage
     * details come from resData and the stage list from the resData1 array.
     */
    public void getmuinfo() throws Exception {

        HashMap<String, String> keyValue = new HashMap<String, String>();
        keyValue.put("customer_id", userid);
        keyValue.put("order_no", no);
        keyValue.put("pay_type", cruType);
        // Here checkValue is the device UUID itself, whereas submitOrder uses the UUID as the
        // encoding key.
        keyValue.put("checkValue", CommentUtil.getUUID(this));

        String p_Url = "getXYGPlatformMcOrderByStagePayInfoV2_7_1.do";
        JSONObject json = HttpUtil.PostJson(p_Url, keyValue);
        String ret_cd = json.getString("returncode");
        resultStr = json.getString("returnmsg");
        if (ret_cd.equals("00")) {

            payInfo = GsonUtil.gsonToBean(json.optString("resData"), fenqPayInfo.class);
            List<FenqInfo> fenqInfos = GsonUtil.gsonToList(json.optJSONArray("resData1"), FenqInfo.class);

            // The list is refilled in place because the adapter built in initFenRecyclerView holds
            // this same list object.
            getFenqInfos.clear();
            getFenqInfos.addAll(fenqInfos);
            myhandler.sendEmptyMessage(4097);
        } else {
            myhandler.sendEmptyMessage(36865);
        }
    }

    /**
     * Marks the chosen method's check image and records it in paytype; values other than 1 and 2
     * change nothing.
     */
    private void choosePayType(int i) {
        switch (i) {

            case 1:// 支付宝支付
                img01.setImageResource(R.drawable.adrsschoose);
                img02.setImageResource(R.drawable.adrsschoosefalse);
                paytype = i;
                break;
            case 2:// 微信支付
                img01.setImageResource(R.drawable.adrsschoosefalse);
                img02.setImageResource(R.drawable.adrsschoose);
                paytype = i;
                break;
        }
    }

    /**
     * Binds the views and registers this activity as click listener for the stage choice, the
     * payment method rows, and the back and pay buttons.
     */
    private void initViews() {
        tv_em = (TextView) this.findViewById(R.id.tv_em);

        tvType = (TextView) this.findViewById(R.id.tv_type);
        tvPayTime = (TextView) this.findViewById(R.id.tv_pay_time);
        tvPay = (TextView) this.findViewById(R.id.tv_pay);
        tvOldView = (TextView) this.findViewById(R.id.tv_old_view);
        tvOldPay = (TextView) this.findViewById(R.id.tv_old_pay);

        iv_01 = (ImageView) this.findViewById(R.id.iv_01);
        tvallmoney = (TextView) this.findViewById(R.id.tvallmoney);
        ivAllSign = (ImageView) this.findViewById(R.id.iv_all_sign);

        frecycle = (NoScrollRecyclerView) this.findViewById(R.id.frecycle);


        img02 = (ImageView) this.findViewById(R.id.img02);
        img01 = (ImageView) this.findViewById(R.id.img01);

        lay1 = (RelativeLayout) this.findViewById(R.id.lay1);
        lay2 = (RelativeLayout) this.findViewById(R.id.lay2);
        iv_01.setOnClickListener(this);

        ivAllSign.setOnClickListener(this);

        lay1.setOnClickListener(this);
        lay2.setOnClickListener(this);

        backBtn = (Button) findViewById(R.id.back_btn2);
        backBtn.setOnClickListener(this);
        oderpay = (Button) findViewById(R.id.oderpay);
        oderpay.setOnClickListener(this);
    }

    /**
     * Any exception in submitOrder, including number parsing of unset amounts, becomes the failure
     * message, so the progress dialog still closes.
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
     * Confirm handler for alerts; code 10 comes from the session-expired alert.
     */
    @Override
    public void Ontrueclik(int t) {
        super.Ontrueclik(t);
        switch (t) {
            case 10:
                startActivity(new Intent(this, CheckLoginActivity.class));
                break;
        }
    }

    /**
     * Builds the order JSON, encodes it with Des3 keyed by the device UUID, and posts it. On "00"
     * it stores the payment data and posts 4105; "09" posts 4104, and anything else posts 36865.
     */
    private void submitOrder() throws Exception {
        JSONObject jsonOrder = new JSONObject();
        jsonOrder.put("customer_id", userid);
        jsonOrder.put("order_no", no);
        jsonOrder.put("pay_type", cruType);
        if (cruType.equals("99")) {
            // Whole-balance case: order_pay is the all-stages total plus the penalty, e.g.
            // "300.00" and "5" give "305.00", and stage_pay carries the total.
            jsonOrder.put("order_pay", new BigDecimal(shopcarAmtSum).add(new BigDecimal(stage_fee_pay)).toString());
            jsonOrder.put("stage_pay", shopcarAmtSum);
        } else {
            // Single-stage case: e.g. stage_pay "100.50" with penalty "0" gives order_pay
            // "100.50".
            jsonOrder.put("order_pay", new BigDecimal(stage_pay).add(new BigDecimal(stage_fee_pay)).toString());
            jsonOrder.put("stage_pay", stage_pay);
        }

        jsonOrder.put("stage_fee_pay", stage_fee_pay);
        jsonOrder.put("pay_way", String.valueOf(paytype));
        Map<String, String> keyValues = new HashMap<String, String>();
        keyValues.put("checkValue", Des3.encode(jsonOrder.toString(), CommentUtil.getUUID(this)));
        keyValues.put("customer_id", userid);
        String p_Url = "addXYGPlatformMcOrderByStagePayV2_7_1.do";
        JSONObject json = HttpUtil.PostJson(p_Url, keyValues);
        String ret_cd = json.getString("returncode");
        resultStr = json.getString("returnmsg");
        if (ret_cd.equals("00")) {

            // resData is hex Des3 text, decoded with the same UUID key used for the request.
            JSONObject json2 = new JSONObject(Des3.decodehex(json.optString("resData"), CommentUtil.getUUID(this)));
            CLog.e("------------------", json2.toString());
            // Only the chosen method's fields are refreshed; the other method's fields keep their
            // earlier values.
            if (paytype == 1) {
                sign = json2.optString("sign");
                orderInfo = json2.optString("orderInfo");
            }
            if (paytype == 2) {
                wxinfo = json2;
            }
            myhandler.sendEmptyMessage(4105);
        } else if (ret_cd.equals("09")) // 验证失败，账号在其他地方登录
        {
            myhandler.sendEmptyMessage(4104);
        } else {
            // 其余错误显示提示
            myhandler.sendEmptyMessage(36865);
        }
    }

    /**
     * Builds the WeChat request on an AsyncTask so the prepay dialog shows while it runs, then
     * hands the request to the WeChat app.
     */
    private void weixpay() {
        GetPrepayIdTask getPrepayId = new GetPrepayIdTask();
        getPrepayId.execute();
    }

    private void sendPayReq() {
        msgApi.sendReq(payReq);
    }

    private class GetPrepayIdTask extends AsyncTask<Void, Void, PayReq> {

        private ProgressDialog dialog;

        protected void onPreExecute() {
            dialog = ProgressDialog.show(CreditOderPayAct.this, getString(R.string.app_tip), getString(R.string.getting_prepayid));
        }

        /**
         * Runs on the main thread: closes the dialog, keeps the request and sends it through
         * msgApi.
         */
        protected void onPostExecute(PayReq pay) {
            if (dialog != null) {
                dialog.dismiss();
            }
            payReq = pay;
            sendPayReq();
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Makes no network call; every field is copied from wxinfo, which submitOrder must have
         * set, and any missing key becomes an empty string through optString.
         */
        @Override
        protected PayReq doInBackground(Void... params) {
            PayReq appPayReq = new PayReq();
            appPayReq.appId = wxinfo.optString("appid");
            appPayReq.nonceStr = wxinfo.optString("nonce_str");
            // Fixed package value that WeChat app payment expects.
            appPayReq.packageValue = "Sign=WXPay";
            appPayReq.partnerId = wxinfo.optString("mch_id");
            appPayReq.prepayId = wxinfo.optString("prepay_id");
            appPayReq.sign = wxinfo.optString("sign");
            appPayReq.timeStamp = wxinfo.optString("timestamp");
            return appPayReq;
        }

    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on its own thread and the result map is
     * posted back as SDK_PAY_FLAG.
     */
    public void alipay() {
        final String payInfo = orderInfo + "&sign=" + sign;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(CreditOderPayAct.this);
                // Passing true asks Alipay to show its loading UI.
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
     * Sets the whole window's opacity, from 0.0 (transparent) to 1.0 (opaque).
     */
    public void backgroundAlpha(float f) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn2:
                finish();
                break;
            case R.id.iv_01:
                iv_01.setImageResource(R.drawable.adrsschoose);
                ivAllSign.setImageResource(R.drawable.adrsschoosefalse);
                // Returns to paying the current stage, so submitOrder uses stage_pay.
                cruType = pay_type;
                break;
            case R.id.iv_all_sign:
                iv_01.setImageResource(R.drawable.adrsschoosefalse);
                ivAllSign.setImageResource(R.drawable.adrsschoose);
                // Pays off everything: submitOrder sees "99" and uses the all-stages total.
                cruType = "99";
                break;
            case R.id.lay1:
                paytype = 1;
                choosePayType(1);
                break;
            case R.id.lay2:
                // WeChat can be chosen only when its app is installed; otherwise the previous
                // choice stays.
                if (msgApi.isWXAppInstalled()) {
                    paytype = 2;
                    choosePayType(2);
                } else {
                    ToastUtil.showToast(this, "您还未安装微信客户端！");
                }
                break;
            case R.id.oderpay:
                submitOrderThread();
                break;
            default:
                break;

        }
    }

    /**
     * Filled by getmuinfo on the worker thread before the 4097 message is sent, then read on the
     * main thread.
     */
    fenqPayInfo payInfo;
    List<FenqInfo> getFenqInfos = new ArrayList<>();

    private BaseRecyclerAdapter<FenqInfo> fenqInfoBaseRecyclerAdapter;

    /**
     * Builds a fresh linear adapter over getFenqInfos each time the details load; each row shows
     * the stage number and its amount.
     */
    private void initFenRecyclerView() {
        final LayoutManagerTool managerTool = new LayoutManagerTool.Builder(this, frecycle).build();
        managerTool.linearLayoutMgr();
        fenqInfoBaseRecyclerAdapter = new BaseRecyclerAdapter<FenqInfo>(this, R.layout.item_simap_fenq, getFenqInfos) {
            @Override
            public void convert(ViewHolder holder, FenqInfo fenqInfo, int pos) {
                holder.setText(R.id.tv_type, "第" + fenqInfo.getStage_no() + "期");
                holder.setText(R.id.tv_pay, fenqInfo.getStage_pay() + "元");

            }
        };
        frecycle.setAdapter(fenqInfoBaseRecyclerAdapter);
        fenqInfoBaseRecyclerAdapter.notifyDataSetChanged();
    }


}
