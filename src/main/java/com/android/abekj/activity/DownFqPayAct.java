/*
 * Lets the user choose how to pay the current staged amount, then runs that payment. onCreate
 * reads the FqInfoBean, type and month extras, shows resData.stage_pay_all and marks a default
 * method; onClick and choosePayType keep paytype and the check marks in step, mapping the four
 * rows to pay codes 1, 2, 3 and 6. Pressing pay while logged in runs submitOrder on a worker
 * thread, which stores the server's payment data in fields and posts a message to myhandler on the
 * main thread. The handler then starts Alipay (alipay), WeChat (weixpay and GetPrepayIdTask) or
 * the success screen, and Alipay's result returns to the same handler.
 */
package com.android.abekj.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.hmkj.entity.FqInfoBean;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 下单  选择支付方式界面
 */
public class DownFqPayAct extends BaseActivity implements View.OnClickListener {
    /**
     * Selectable rows; onClick maps lay1 to lay4 to pay codes 1, 2, 3 and 6 in that order.
     */
    private RelativeLayout lay1, lay2, lay3, lay4;
    /**
     * Check-mark icons in the same order as lay1 to lay4; for codes 1, 2, 3 and 6, choosePayType
     * gives exactly one of them the chosen drawable.
     */
    private ImageView img01, img02, img03, img04;
    /**
     * Defaults to 2 (1 when WeChat is not installed) and is then only changed by onClick, so the
     * server receives this code as pay_way unless the user picks another row.
     */
    private int paytype = 2;
    private TextView oderpay;
    /**
     * Public static amount, set in onCreate from stage_pay_all and reset to an empty string in
     * onDestroy.
     */
    public static String shopcarAmtSum;//购买总金额
    /**
     * Set to the most recently created instance in onCreate.
     */
    public static DownFqPayAct instance;
    private TextView tv_money, tv_note, goods_price;
    private FqInfoBean fqInfoBean;
    private Button backBtn;
    /**
     * The "type" extra, sent unchanged as pay_type; it is separate from paytype, which is sent as
     * pay_way.
     */
    private String type;
    /**
     * The "month" extra, sent as stage_month.
     */
    private String month;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shopcarAmtSum = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_fq_pay);
        initBarUtils.setWindowImmersiveState(this);
        AppManager.getAppManager().addActivity(this);
        // Built before choosePayType runs below, because the default choice depends on
        // isWXAppInstalled; the same object later sends the WeChat PayReq.
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        // getExtras() must be non-null and hold a FqInfoBean under "fqInfoBean"; its
        // resData.stage_pay_all supplies every amount shown and sent.
        fqInfoBean = (FqInfoBean) getIntent().getExtras().getSerializable("fqInfoBean");
        type = getIntent().getStringExtra("type");
        month = getIntent().getStringExtra("month");
        shopcarAmtSum = fqInfoBean.resData.stage_pay_all;
        instance = this;
        initViews();
        // Example: stage_pay_all "300.00" shows "300.00元", then "本期剩余需支付300.00元", and a pay button
        // reading "支付300.00".
        tv_money.setText(shopcarAmtSum + "元");
        tv_note.setText("本期剩余需支付" + shopcarAmtSum + "元");
        oderpay.setText("支付" + shopcarAmtSum);
        // Paint the check marks for the default code 2, or Alipay (1) when WeChat is not installed,
        // once the views exist; calling this before initViews would dereference null image views.
        choosePayType(msgApi.isWXAppInstalled() ? paytype : 1);
    }

    @Override
    public void Ontrueclik(int type) {
        super.Ontrueclik(type);
        // 10 is the last argument passed to ShowAlter in the 4104 branch of myhandler, so this
        // value opens the login check screen for that prompt.
        if (type == 10) {
            Intent mintent = new Intent(this, CheckLoginActivity.class);
            startActivity(mintent);
        }
    }

    /**
     * Codes 1 to 3 and 6 move the check mark and store the code; 4 and 5 change nothing.
     */
    private void choosePayType(int type) {
        switch (type) {
            case 1:
                img01.setImageResource(R.drawable.adrsschoose);
                img02.setImageResource(R.drawable.adrsschoosefalse);
                img03.setImageResource(R.drawable.adrsschoosefalse);
                img04.setImageResource(R.drawable.adrsschoosefalse);
                paytype = type;
                break;
            case 2:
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
            case 4:
                break;
            case 5:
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

    private void initViews() {
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_note = (TextView) findViewById(R.id.tv_note);
        goods_price = (TextView) findViewById(R.id.goods_price);
        lay1 = (RelativeLayout) findViewById(R.id.lay1);
        lay2 = (RelativeLayout) findViewById(R.id.lay2);
        lay3 = (RelativeLayout) findViewById(R.id.lay3);
        lay4 = (RelativeLayout) findViewById(R.id.lay4);
        img01 = (ImageView) findViewById(R.id.img01);
        img02 = (ImageView) findViewById(R.id.img02);
        img03 = (ImageView) findViewById(R.id.img03);
        img04 = (ImageView) findViewById(R.id.img04);
        lay1.setOnClickListener(this);
        lay2.setOnClickListener(this);
        lay3.setOnClickListener(this);
        lay4.setOnClickListener(this);
        backBtn = (Button) findViewById(R.id.back_btn2);
        backBtn.setOnClickListener(this);
        oderpay = (TextView) findViewById(R.id.oderpay);
        oderpay.setOnClickListener(this);

    }

    /**
     * 支付方式
     */
    private String orderInfo;//阿里支付参数
    /**
     * Alipay signature from the server reply; alipay() appends it to orderInfo.
     */
    private String sign;
    /**
     * The whole decoded reply when paytype is 2; GetPrepayIdTask reads the WeChat fields from it.
     */
    private JSONObject wxinfo;

    /**
     * 提交订单
     */
    private void submitOrderThread() {
        // The dialog stays up until myhandler handles a message, because handleMessage stops it
        // first for every message.
        ShowDialog.startProgressDialog(DownFqPayAct.this, "请稍后...");
        // submitOrder does network I/O, so it runs on its own thread; any exception, such as a
        // missing returncode or a failed decode, becomes message 36865.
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
     * Last returnmsg from the server, read on the main thread by the 36865 branch.
     */
    private String resultStr;

    private void submitOrder() throws Exception {
        // The same stage_pay_all value fills stage_pay, order_pay and order_real_pay.
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("stage_month", month);
        jsonObj.put("pay_type", type);
        jsonObj.put("customer_id", userid);
        jsonObj.put("stage_pay", fqInfoBean.resData.stage_pay_all);
        jsonObj.put("order_pay", fqInfoBean.resData.stage_pay_all);
        jsonObj.put("order_real_pay", fqInfoBean.resData.stage_pay_all);
        jsonObj.put("pay_way", String.valueOf(paytype));//支付方式  1: 支付宝  2：微信 3：银联 6 ：advPay
        System.out.println(jsonObj.toString());
        Map<String, String> reqData = new HashMap<String, String>();
        // The JSON travels only inside checkValue, passed through Des3.encode with
        // CommentUtil.getUUID as its second argument; the reply is decoded below with that same
        // value.
        reqData.put("checkValue", Des3.encode(jsonObj.toString(), CommentUtil.getUUID(DownFqPayAct.this)));
        reqData.put("customer_id", userid);
        JSONObject jobject = HttpUtil.PostsfgJson("addSfgPlatformMcOrderByStagePayV3_1.do", reqData);
        // getString throws if returncode or returnmsg is absent, which ends in the 36865 toast
        // through the catch in submitOrderThread.
        String code = jobject.getString("returncode");
        resultStr = jobject.getString("returnmsg");
        // "00" is success; "09" leads to the other-device login prompt (4104); any other code
        // gives the failure toast with returnmsg.
        if (code.equals("00")) {
            String responstr = jobject.optString("resData");
            // resData arrives as a Des3 hex string and must decode to a JSON object, or the
            // JSONObject constructor throws.
            responstr = Des3.decodehex(responstr, CommentUtil.getUUID(DownFqPayAct.this));
            JSONObject datajson = new JSONObject(responstr);
            CLog.e("------------------", datajson.toString());
            // Only codes 1 and 2 keep payment data; 6 (the balance) is paid with the request, and
            // for 3 message 4105 still arrives but no payment starts.
            if (this.paytype == 1) {
                sign = datajson.optString("sign");
                orderInfo = datajson.optString("orderInfo");
            }
            if (this.paytype == 2) {
                wxinfo = datajson;
            }
            // The fields above are written before this message is sent, so the handler reads them
            // already set; the handler checks paytype again when the message arrives.
            myhandler.sendEmptyMessage(4105);
        } else if (code.equals("09")) {
            myhandler.sendEmptyMessage(4104);
        } else {
            myhandler.sendEmptyMessage(36865);
        }
    }

    /**
     * Created on the main thread along with the activity, so the no-argument constructor binds it
     * to the main looper; worker threads reach the UI only through the messages 4104, 4105, 36865
     * and SDK_PAY_FLAG.
     */
    final Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                case 4104:
                    ShowAlter("安全提示", "　　您的账号在其他设备上登录，如非本人操作请尽快退出并重新登录，请妥善保管短信验证码", "取消", "重新登录", true, 10);
                    break;
                case 4105:
                    if (paytype == 1) {
                        alipay();
                    }
                    if (paytype == 2) {//weixin
                        weixpay();
                    }
                    if (paytype == 6) {
                        startActivity(new Intent(DownFqPayAct.this, DownFqPaySussceAct.class));
                    }
                    if (paytype == 3) {
                    }
                    break;
                case SDK_PAY_FLAG: {
                    // msg.obj holds the result map that payV2 returned in alipay().
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为"9000"则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Intent intent = new Intent();
                        intent.setClass(DownFqPayAct.this, DownFqPaySussceAct.class);
                        startActivity(intent);
                    } else {
                        // "6001" gets a cancel notice; every other non-success status gets the
                        // generic failure notice.
                        if (TextUtils.equals(resultStatus, "6001")) {
                            ShowAlter("提示", "您取消支付宝支付", "", "确定", false, 0);
                        } else {
                            ShowAlter("提示", "支付宝支付失败", "", "确定", false, 0);
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(DownFqPayAct.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                case 36865:
                    // Shows the stored returnmsg, or the fixed fallback text when none is stored.
                    Toast.makeText(DownFqPayAct.this, Stringutil.isEmptyString(resultStr) ? "操作失败！请刷新" : resultStr, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    //weixin****************************************************************************************
    private PayReq payReq;
    /**
     * Registered in onCreate; used for the installed-app check and to send payReq.
     */
    private IWXAPI msgApi;

    /**
     * 用服务端返回的参数拉起微信支付
     */
    private void weixpay() {
        // A new task is created on each call, because an AsyncTask instance can be executed only
        // once.
        new GetPrepayIdTask().execute();

    }

    private void sendPayReq() {
        msgApi.sendReq(payReq);
    }

    /**
     * Builds the PayReq from wxinfo off the main thread, then onPostExecute (main thread) closes
     * the dialog, stores the request in payReq and sends it to WeChat.
     */
    private class GetPrepayIdTask extends AsyncTask<Void, Void, PayReq> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(DownFqPayAct.this, getString(R.string.app_tip), getString(R.string.getting_prepayid));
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
            PayReq mPayReq = new PayReq();
            // optString returns an empty string for any key missing from the reply, so absent
            // fields give empty values instead of exceptions.
            mPayReq.appId = wxinfo.optString("appid");
            mPayReq.nonceStr = wxinfo.optString("nonce_str");
            // Fixed package value for WeChat app payment; every other field comes from the server
            // reply.
            mPayReq.packageValue = "Sign=WXPay";
            mPayReq.partnerId = wxinfo.optString("mch_id");
            mPayReq.prepayId = wxinfo.optString("prepay_id");
            mPayReq.sign = wxinfo.optString("sign");
            mPayReq.timeStamp = wxinfo.optString("timestamp");
            return mPayReq;
        }
    }

    /**
     * Message codes for myhandler; they differ from 4104, 4105 and 36865, so Alipay results are
     * not confused with submit results.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    public void alipay() {
        // Joins the server's orderInfo and sign with "&sign=", giving the string that payV2 takes.
        final String payInfo = orderInfo + "&sign=" + sign;
        // payV2 blocks until the user leaves the Alipay flow, so it runs on a new thread and hands
        // its result map to myhandler under SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(DownFqPayAct.this);
                // 调用支付接口，获取支付结果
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

    public String getSignType() {
        return "sign_type=" + "\"" + "RSA" + "\"";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay1:
                paytype = 1;
                choosePayType(1);
                break;
            case R.id.lay2:
                // WeChat can be chosen only when its app is installed; otherwise paytype and the
                // check marks stay as they were, and a toast explains why.
                if (msgApi.isWXAppInstalled()) {
                    paytype = 2;
                    choosePayType(2);
                } else {
                    ToastUtil.showToast(DownFqPayAct.this, "您还未安装微信客户端！");
                }
                break;
            case R.id.lay3:
                paytype = 3;
                choosePayType(3);
                break;
            case R.id.lay4:
                paytype = 6;
                choosePayType(6);
                break;
            case R.id.back_btn2:
                finish();
                break;
            case R.id.oderpay:
                // islogin -1 sends the user to the login check screen instead of submitting; any
                // other value submits.
                if (islogin == -1) {
                    startActivity(new Intent(DownFqPayAct.this, CheckLoginActivity.class));
                } else {
                    submitOrderThread();
                }
                break;
        }
    }
}
