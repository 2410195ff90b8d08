/*
 * Pays the credit report fee passed in as the "credit_report_fee" extra. The user picks a channel
 * by tapping lay1 to lay4. oderpay either opens the login screen or runs submitOrder on a worker
 * thread, which sends a Des3-encrypted order and decodes the reply into fields for the chosen
 * channel. myhandler then acts on the result on the main thread. For code 4105 it starts Alipay
 * (alipay, whose result returns as SDK_PAY_FLAG) or WeChat (GetPrepayIdTask, then sendPayReq), or
 * opens CreditAuthActivity for channel 6. The static instance and shopcarAmtSum expose this screen
 * and its amount; onDestroy empties shopcarAmtSum.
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
 * 个人信用订单支付
 *
 */
public class CreditPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 1 and 2 are the two channels that submitOrder and case 4105 act on; 6 (the balance) is paid
     * with the order and case 4105 goes on to the next screen; 3 gets no pay call, and 6 changes no
     * icon. The default of 2 falls back to 1 in onCreate when the WeChat client is not installed.
     */
    private int paytype = 2;

    private Button backBtn, oderpay;

    private TextView tv_auth_money, goods_price;
    private RelativeLayout lay1, lay2, lay3, lay4;
    private ImageView img01, img02, img03, img04;

    /**
     * Message codes for myhandler, kept apart from the 4104, 4105 and 36865 codes that submitOrder
     * sends.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * sign and orderInfo are written by submitOrder on the worker thread and read by alipay;
     * resultStr keeps returnmsg for the 36865 toast.
     */
    private String sign, orderInfo, resultStr;

    private IWXAPI msgApi;
    private PayReq payReq;
    /**
     * The decoded server reply for a WeChat order, read by GetPrepayIdTask to fill the PayReq.
     */
    private JSONObject wxinfo;
    // 本次支付金额
    public static String shopcarAmtSum;
    private String credit_report_fee;

    /**
     * Set to the most recently created instance in onCreate.
     */
    public static CreditPayActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_pay_main);
        initBarUtils.setWindowImmersiveState(this);
        AppManager.getAppManager().addActivity(this);
        // msgApi must exist before the isWXAppInstalled check at the end of onCreate and before
        // any WeChat tap.
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        credit_report_fee = getIntent().getStringExtra("credit_report_fee");

        // The same fee is published statically and cleared again in onDestroy.
        shopcarAmtSum = credit_report_fee;

        instance = this;
        initViews();
        tv_auth_money.setText(credit_report_fee + "元");
        goods_price.setText("￥" + credit_report_fee);
        // Comes after initViews because choosePayType sets the check-mark images.
        choosePayType(msgApi.isWXAppInstalled() ? paytype : 1);
    }

    @Override
    public void Ontrueclik(int requestCode) {
        super.Ontrueclik(requestCode);
        switch (requestCode) {
            case 10:
                startActivity(new Intent(this, CheckLoginActivity.class));
                break;
        }
    }

    /**
     * 1, 2, 3 and 6 move the check mark and store the type; other values leave both the icons and
     * this.paytype unchanged.
     */
    private void choosePayType(int paytype) {
        // The parameter shadows the field, hence the explicit this.paytype on each branch.
        switch (paytype) {
            case 1:
                img01.setImageResource(R.drawable.adrsschoose);
                img02.setImageResource(R.drawable.adrsschoosefalse);
                img03.setImageResource(R.drawable.adrsschoosefalse);
                img04.setImageResource(R.drawable.adrsschoosefalse);
                this.paytype = paytype;
                break;
            case 2:
                img01.setImageResource(R.drawable.adrsschoosefalse);
                img02.setImageResource(R.drawable.adrsschoose);
                img03.setImageResource(R.drawable.adrsschoosefalse);
                img04.setImageResource(R.drawable.adrsschoosefalse);
                this.paytype = paytype;
                break;
            case 3:
                img01.setImageResource(R.drawable.adrsschoosefalse);
                img02.setImageResource(R.drawable.adrsschoosefalse);
                img03.setImageResource(R.drawable.adrsschoose);
                img04.setImageResource(R.drawable.adrsschoosefalse);
                this.paytype = paytype;
                break;
            case 6:
                img01.setImageResource(R.drawable.adrsschoosefalse);
                img02.setImageResource(R.drawable.adrsschoosefalse);
                img03.setImageResource(R.drawable.adrsschoosefalse);
                img04.setImageResource(R.drawable.adrsschoose);
                this.paytype = paytype;
                break;
            default:
                break;
        }

    }

    private void initViews() {
        tv_auth_money = (TextView) findViewById(R.id.tv_auth_money);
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
        oderpay = (Button) findViewById(R.id.oderpay);
        oderpay.setOnClickListener(this);
    }

    /**
     * Network, JSON and decode errors all end in 36865, and every normal path in submitOrder also
     * sends one message, so myhandler always closes the dialog.
     */
    private void submitOrderThread() {
        ShowDialog.startProgressDialog(this, "请稍后...");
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

    private void submitOrder() throws Exception {
        // The order amount, amount to pay and amount paid are all set to the same fee string;
        // pay_way carries the channel number as text.
        JSONObject json = new JSONObject();
        json.put("customer_id", userid);
        json.put("credit_report_fee", credit_report_fee);
        json.put("order_pay", credit_report_fee);
        json.put("order_real_pay", credit_report_fee);
        json.put("pay_way", String.valueOf(paytype));

        Map<String, String> map = new HashMap<String, String>();
        // The whole order is encrypted with CommentUtil.getUUID(this) as the key, the same key
        // used below to decode the reply; customer_id is also sent unencrypted.
        map.put("checkValue", Des3.encode(json.toString(), CommentUtil.getUUID(this)));
        map.put("customer_id", userid);

        JSONObject querymap = HttpUtil.PostJson(
                "addXYGSafePlatReportPayV2_7_1fpe82p.do", map);
        String returncode = querymap.getString("returncode");
        resultStr = querymap.getString("returnmsg");

        if (returncode.equals("00")) {
            // resData is a hex string; decodehex with the same key yields the JSON that holds the
            // channel's payment parameters.
            String reData = querymap.optString("resData");
            JSONObject reJosn = new JSONObject(Des3.decodehex(reData,
                    CommentUtil.getUUID(this)));
            CLog.e("------------------", reJosn.toString());
            // Only the chosen channel's fields are refreshed; for channels 3 and 6 nothing is kept
            // from the reply.
            if (paytype == 1) {
                sign = reJosn.optString("sign");
                orderInfo = reJosn.optString("orderInfo");
            }
            if (paytype == 2) // 微信支付
                wxinfo = reJosn;

            myhandler.sendEmptyMessage(4105);

        } else if (returncode.equals("09")) {
            myhandler.sendEmptyMessage(4104);

        } else {
            myhandler.sendEmptyMessage(36865);

        }
    }

    final Handler myhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is stopped for every message code, including the Alipay result
            // that arrives later.
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                // msg.obj is the map returned by payV2; only resultStatus "9000" moves on to
                // CreditAuthActivity, while "6001" and every other status show an alert.
                case SDK_PAY_FLAG:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Intent intent = new Intent();
                        intent.setClass(CreditPayActivity.this, CreditAuthActivity.class);
                        startActivity(intent);
                    } else if (TextUtils.equals(resultInfo, "6001")) {
                        ShowAlter("提示", "您取消支付宝支付", "", "确定", false, 0);

                    } else {
                        ShowAlter("提示", "支付宝支付失败", "", "确定", false, 0);
                    }
                    break;
                case SDK_CHECK_FLAG:
                    Toast.makeText(CreditPayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                // Dispatches on paytype: 1 uses the saved sign and orderInfo, 2 uses wxinfo, 6
                // goes straight to the next screen, and 3 does nothing.
                case 4105:
                    if (paytype == 1)
                        alipay();
                    if (paytype == 2)
                        weixpay();
                    if (paytype == 6)
                        startActivity(new Intent(CreditPayActivity.this, CreditAuthActivity.class));
                    if (paytype == 3) {

                    }
                    break;
                case 4104:

                    ShowAlter("安全提示",
                            "　　您的账号在其他设备上登录，如非本人操作请尽快退出并重新登录，请妥善保管短信验证码",
                            "取消", "重新登录", true, 10);
                    break;
                case 36865:
                    Toast.makeText(
                            CreditPayActivity.this,
                            Stringutil.isEmptyString(resultStr) ? "操作失败！请刷新"
                                    : resultStr, Toast.LENGTH_SHORT).show();

                default:
                    break;
            }
        }

    };

    /**
     * Builds the WeChat PayReq from wxinfo in the background while a dialog shows. onPostExecute
     * runs on the main thread, stores the request in payReq and hands it to the WeChat client.
     */
    private class GetPrepayIdTask extends AsyncTask<Void, Void, PayReq> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog
                    .show(CreditPayActivity.this,
                            getString(R.string.app_tip),
                            getString(R.string.getting_prepayid));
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
            // Every value except packageValue comes from the server reply under the keys appid,
            // nonce_str, mch_id, prepay_id, sign and timestamp; "Sign=WXPay" is the fixed package
            // value the WeChat app-pay request uses.
            req.appId = wxinfo.optString("appid");
            req.nonceStr = wxinfo.optString("nonce_str");
            req.packageValue = "Sign=WXPay";
            req.partnerId = wxinfo.optString("mch_id");
            req.prepayId = wxinfo.optString("prepay_id");
            req.sign = wxinfo.optString("sign");
            req.timeStamp = wxinfo.optString("timestamp");
            return req;
        }

    }

    private void weixpay() {
        new GetPrepayIdTask().execute();
    }

    /**
     * Only dispatches the request; the payment outcome is not handled in this class.
     */
    private void sendPayReq() {
        msgApi.sendReq(payReq);
    }



    /**
     * call alipay sdk pay. 调用SDK支付
     */
    public void alipay() {
        // The server-provided order string and its signature are joined with "&sign=" and passed
        // to the SDK unchanged.
        final String payInfo = orderInfo + "&sign=" + sign;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(CreditPayActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the result map back to the main thread as SDK_PAY_FLAG.
                myhandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        new Thread(payRunnable).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the static amount so that later readers do not see this screen's fee.
        shopcarAmtSum = "";
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.back_btn2:
                finish();
                break;
            case R.id.lay1:
                paytype = 1;
                choosePayType(1);
                break;
            case R.id.lay2:
                // WeChat can only be chosen while its client is installed, the same rule onCreate
                // applies to the default channel.
                if (msgApi.isWXAppInstalled()) {
                    paytype = 2;
                    choosePayType(2);
                } else {
                    ToastUtil.showToast(this, "您还未安装微信客户端！");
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
            case R.id.oderpay:

                // With islogin at -1 the user is sent to CheckLoginActivity and no order is
                // submitted.
                if (islogin == -1) {
                    startActivity(new Intent(this, CheckLoginActivity.class));
                } else {
                    submitOrderThread();
                }
                break;

            default:
                break;
        }

    }

    public String getSignType() {
        // Returns a fixed RSA sign_type fragment.
        return "sign_type=\"RSA\"";
    }

}
