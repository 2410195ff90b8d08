/*
 * Lets a logged-in user pay a merchant an amount they type in, by Alipay, WeChat Pay or account
 * balance, and then opens a success screen. onResume fetches the balance on a worker thread, and
 * the pay button is enabled or disabled as the amount and the chosen method change. A balance
 * payment first opens a popup with an SMS code keypad, and the fourth digit submits the order.
 * Each network call runs on its own thread and reports back by posting integer codes to myhandler,
 * which runs the UI step for that code. A successful order fills the public static order fields,
 * which onDestroy clears.
 */
package com.android.abekj.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.android.hmkj.entity.ImInfo;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.Des3;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.PayResult;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.ClearEditText;
import com.android.ibeierbuy.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CFacePayActivity extends BaseActivity implements OnClickListener {
    private Button backBtn;
    /**
     * Payment method code: 1 is Alipay, 2 is WeChat, 6 is balance. It starts as 2, is changed by
     * the lay clicks and is sent as pay_way. It also picks the branch taken after an order
     * succeeds.
     */
    private int paytype = 2;
    private RelativeLayout lay1, lay2, lay4;
    private Button oderpay;

    private ImageView img01,img04,img02;
    private TextView tvmcname,tv5;
    private ClearEditText paymoney;
	public static CFacePayActivity instance=null;
    private PopupWindow popupWindow;
    private LinearLayout pay_keyboard_one,
            pay_keyboard_two, pay_keyboard_three, pay_keyboard_four,
            pay_keyboard_five, pay_keyboard_six, pay_keyboard_seven,
            pay_keyboard_eight, pay_keyboard_nine, pay_keyboard_zero,
            pay_keyboard_del;
    private TextView sms_box1, sms_box2, sms_box3, sms_box4;
    /**
     * Last returnmsg from the server. It is set before the result code is checked, so the failure
     * toast and the tverror text can show the server's own message, with a fixed fallback when it
     * is empty.
     */
    private String resultStr;
    private TextView tverror, getcode;
    /**
     * Digits typed on the SMS keypad. The click handlers cap it at four, and it is recreated each
     * time the popup opens.
     */
    private ArrayList<String> mList;

    private Button smscanlbtn;
    /**
     * SMS code sent as verifyCode. It is reset to an empty string when the popup opens or the
     * delete key is pressed, then built from mList once four digits are entered.
     */
    private String smscode;
    /**
     * Public static results of the last successful order, passed as extras to PaySucessActivity
     * and readable by other classes until onDestroy resets them to empty strings.
     */
    public static String shopcarAmtSum;
    public static String orderno;
    public static String ordertype;
    private Timer timer;
    /**
     * Seconds left on the resend countdown. delay sets it and the timer thread decrements it.
     */
    private int time;
    public static String mc_real_rebate;
    /**
     * Message code for the Alipay result map. It shares the myhandler switch with the numeric
     * codes used elsewhere in this class.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Balance data from the last successful balance request. It stays null until then, so the
     * balance checks test for null first.
     */
    private ImInfo imInfo;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static order fields outlive the activity, so they are reset here to keep a later
        // screen from reading a finished order.
        mc_real_rebate="";
        shopcarAmtSum = "";
        orderno="";
        ordertype="";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cface_main);
        initBarUtils.setWindowImmersiveState(this);
        AppManager.getAppManager().addActivity(this);
        // Creates and registers the WeChat API before initViews, because the lay2 click calls
        // msgApi.isWXAppInstalled and weixpay sends through it.
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WX_APP_ID");
        initViews();
        // Public static handle on the most recently created instance of this screen.
        instance=this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mc_name comes from the base class. It is rewritten on every resume so the title stays
        // current.
        tvmcname.setText("付款给"+mc_name);
        // The balance is only fetched when the base-class login state is not -1, so a logged-out
        // user makes no request.
        if (islogin != -1) {
            getblandata();
        }
    }

    /**
     * Shows a progress dialog and calls getmuinfo on a new thread. Any exception, including a
     * missing JSON key, becomes message 36865, which stops the dialog and shows a toast.
     */
    private void getblandata() {
        ShowDialog.startProgressDialog(CFacePayActivity.this, "请稍后...");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getmuinfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    myhandler.sendEmptyMessage(36865);
                }
            }
        });
        thread.start();
    }

    /**
     * Posts customer_id and reads returncode and returnmsg. Code "00" builds an ImInfo from the
     * whole response and posts 4097 so the handler shows the balance. Any other code posts 36865.
     * It runs off the main thread and touches views only through myhandler.
     */
    public void getmuinfo() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("customer_id", userid);
        JSONObject result = HttpUtil
                .Post("getBFGPlatCustomerAccountBalanceXlsV2_2.do", map);

        String returncode = result.getString("returncode");
        resultStr = result.getString("returnmsg");
        if (returncode.equals("00")) {
            imInfo = new ImInfo(result);
            myhandler.sendEmptyMessage(4097);
        } else {
            myhandler.sendEmptyMessage(36865);
        }
    }

    /**
     * Checks the image of one row and unchecks the other two, then stores the method. Only 1, 2
     * and 6 are handled; any other value changes neither the images nor this.paytype.
     */
    private void choosePayType(int paytype) {
        switch (paytype) {
            case 1:
                img01.setImageResource(R.drawable.adrsschoose);
                img02.setImageResource(R.drawable.adrsschoosefalse);
                img04.setImageResource(R.drawable.adrsschoosefalse);
                this.paytype = paytype;
                break;
            case 2:
                img01.setImageResource(R.drawable.adrsschoosefalse);
                img02.setImageResource(R.drawable.adrsschoose);
                img04.setImageResource(R.drawable.adrsschoosefalse);
                this.paytype = paytype;
                break;
            case 6:
                img01.setImageResource(R.drawable.adrsschoosefalse);
                img02.setImageResource(R.drawable.adrsschoosefalse);
                img04.setImageResource(R.drawable.adrsschoose);
                this.paytype = paytype;
                break;
            default:
                break;
        }
    }

    private void initViews() {

        lay1 = (RelativeLayout) findViewById(R.id.lay1);
        lay2 = (RelativeLayout) findViewById(R.id.lay2);
        lay4 = (RelativeLayout) findViewById(R.id.lay4);
        img01 = (ImageView) findViewById(R.id.img01);
        img02 = (ImageView) findViewById(R.id.img02);
        img04 = (ImageView) findViewById(R.id.img04);
        tvmcname = (TextView) findViewById(R.id.tvmcname);
        tv5 = (TextView) findViewById(R.id.tv5);
        lay1.setOnClickListener(this);
        lay2.setOnClickListener(this);
        lay4.setOnClickListener(this);
        paymoney = (ClearEditText) findViewById(R.id.paymoney);
        oderpay = (Button) findViewById(R.id.oderpay);
        //限制输入金额最多有两个小数
        paymoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String posegg = s.toString();
                if (posegg.length() != 0) {
                    oderpay.setBackgroundResource(R.drawable.btn_true_norads);
                    oderpay.setEnabled(true);
                    int posDot = posegg.indexOf(".");
                    if (posDot == 0) {
                        // setText re-enters this watcher with an empty string, and that nested
                        // call runs the disable branch. The return stops the outer call from
                        // parsing the dot.
                        paymoney.setText("");
                        return;
                    }
                    if (posDot <= 0) {
                    } else {
                        if (posegg.length() - posDot - 1 > 2) {
                            // Deleting from the Editable fires this watcher again with the shorter
                            // text, so the amount checks below run on the trimmed value.
                            s.delete(posDot + 3, posDot + 4);
                        }
                    }
                } else {
                    oderpay.setBackgroundResource(R.drawable.btn_false_norads);
                    oderpay.setEnabled(false);
                }

                // An empty amount or one that parses to zero or less, such as "0.00", disables the
                // button. For example "0.00" becomes a BigDecimal of 0 and is rejected.
                if (Stringutil.isEmptyString(paymoney.getText().toString())||new BigDecimal(paymoney.getText().toString()).doubleValue()<=0) {
                    oderpay.setBackgroundResource(R.drawable.btn_false_norads);
                    oderpay.setEnabled(false);
                } else {
                    // For balance payment with a known, non-empty balance, an amount above it
                    // blocks payment. For example 50 against a balance of 30 shows the toast and
                    // disables the button.
                    if(paytype==6&&imInfo!=null&&!Stringutil.isEmptyString(imInfo.balance)&&new BigDecimal(paymoney.getText().toString()).floatValue()>new BigDecimal(imInfo.balance).floatValue()){
                        ToastUtil.showToast(CFacePayActivity.this, "余额不足，请选择其他支付方式");
                        oderpay.setBackgroundResource(R.drawable.btn_false_norads);
                        oderpay.setEnabled(false);
                    }else {
                        oderpay.setBackgroundResource(R.drawable.btn_true_norads);
                        oderpay.setEnabled(true);
                    }
                }
            }
        });

        backBtn=(Button) findViewById(R.id.back_btn2);
        backBtn.setOnClickListener(this);
        oderpay.setOnClickListener(this);
    }

    /**
     * Shows a progress dialog and calls submitOrder on a worker thread. Any exception posts 36865,
     * which also stops the dialog.
     */
    private void submitOrderThread() {
        ShowDialog.startProgressDialog(CFacePayActivity.this, "正在提交订单，请稍后...");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    submitOrder();
                } catch (Exception e) {
                    myhandler.sendEmptyMessage(36865);
                }
            }
        });
        thread.start();
    }

    /**
     * Builds the order JSON and encrypts it with Des3, keyed by the value CommentUtil.getUUID
     * returns for this activity. The request carries only checkValue and customer_id. Code "00"
     * stores the order results, decrypts resData with the same key and posts 4105. Code "09" posts
     * 4104 for the other-device-login alert. Any other code posts 36865.
     */
    private void submitOrder() throws Exception {
        JSONObject postJSON = new JSONObject();
        postJSON.put("customer_id", userid);
        postJSON.put("mc_id", mc_id);
        postJSON.put("customer_name", username);
        postJSON.put("customer_tel", userphone);
        // The base-class field useradrss is sent as the order description.
        postJSON.put("order_describe", useradrss);
        postJSON.put("order_real_pay", paymoney.getText().toString().trim());
        postJSON.put("deposit_amt", "0");
        postJSON.put("order_pay", paymoney.getText().toString().trim());
        // For Alipay and WeChat no SMS step runs, so smscode may still be null or left over from
        // an earlier popup.
        postJSON.put("verifyCode", smscode);
        postJSON.put("pay_way", String.valueOf(paytype));

        Map<String, String> map = new HashMap<String, String>();

        String checkStr = Des3.encode(postJSON.toString(),
                CommentUtil.getUUID(CFacePayActivity.this));
        map.put("checkValue", checkStr);
        map.put("customer_id", userid);

        JSONObject result = HttpUtil.Post("addBFGSafeMcOrderNoProductBfXlsV2.do",
                map);

        String returncode = result.getString("returncode");
        resultStr = result.getString("returnmsg");
        if (returncode.equals("00")) {
            shopcarAmtSum = paymoney.getText().toString().trim();
            mc_real_rebate=result.optString("mc_real_rebate");
            orderno = result.optString("order_no");
            ordertype = result.optString("trade_kind");
            // resData is decoded with the same key used to encode the request. Its content is
            // method specific: Alipay uses sign and orderInfo, and WeChat uses the whole object,
            // which GetPrepayIdTask reads later.
            String resData = Des3.decodehex(
                    result.optString("resData"),
                    CommentUtil.getUUID(CFacePayActivity.this));
            JSONObject obj = new JSONObject(resData);
            if (paytype == 1) {
                sign = obj.optString("sign");
                orderInfo = obj.optString("orderInfo");
            }
            if (paytype == 2) {
                wxinfo = obj;
            }
            // For balance payment resData is not used further. 4105 alone moves the user to the
            // success screen.
            myhandler.sendEmptyMessage(4105);
        } else if(returncode.equals("09")){
            myhandler.sendEmptyMessage(4104);
        } else {
            myhandler.sendEmptyMessage(36865);
        }
    }

    @Override
    public void Ontrueclik(int code) {
        super.Ontrueclik(code);
        // Code 10 is the one passed to ShowAlter in the 4104 branch, so confirming that alert
        // opens the login screen.
        if (code == 10) {
            startActivity(new Intent(CFacePayActivity.this, CheckLoginActivity.class));
        }
    }

    /**
     * Created on the main thread, so every case below runs there even when a worker thread posts
     * the message.
     */
    final Handler myhandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // Every message stops the shared progress dialog first, so a success or failure from
            // any worker thread ends its spinner. Messages with no dialog, such as countdown
            // ticks, call it as well.
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                case 4097:
                    // imInfo is set before 4097 is posted, so it is not null here. An empty
                    // balance is shown as ￥0.0.
                    if (Stringutil.isEmptyString(imInfo.balance)) {
                        tv5.setText("￥0.0");
                    } else {
                        tv5.setText("￥"+imInfo.balance);
                    }
                    break;

                case 36865:

                    ToastUtil.showToast(CFacePayActivity.this,
                            Stringutil.isEmptyString(resultStr) ? "操作失败！请刷新"
                                    : resultStr);
                    break;
                //账号在其他设备登录
                case 4104:
                    ShowAlter("安全提示","\u3000\u3000您的账号在其他设备上登录，如非本人操作请尽快退出并重新登录，请妥善保管短信验证码", "取消", "重新登录", true, 10);
                    break;

                // SMS send failed: the countdown stops, the resend button is enabled again and the
                // server message, or a fallback, goes into the popup's error text.
                case 4101:

                    getcode.setBackground(getResources().getDrawable(
                            R.drawable.roundbutton));
                    getcode.setText("验证码");
                    getcode.setEnabled(true);
                    if (timer != null) {
                        timer.cancel();
                    }
                    tverror.setText(Stringutil.isEmptyString(resultStr) ? "请求异常！请刷新"
                            : resultStr);
                    break;
                // Countdown tick from the timer or from a successful send. It shows the remaining
                // seconds and restores the button and cancels the timer once time reaches zero or
                // below.
                case 4100:

                    getcode.setEnabled(false);
                    getcode.setBackground(getResources().getDrawable(
                            R.drawable.roundbuttonno));
                    getcode.setText("(" + time + "S)");
                    if (time <= 0) {
                        getcode.setText("验证码");
                        getcode.setBackground(getResources().getDrawable(
                                R.drawable.roundbutton));
                        getcode.setEnabled(true);
                        if (timer != null) {
                            timer.cancel();
                        }
                    }
                    break;

                // Order accepted: the SMS popup is closed if open, then the method picks the next
                // step. Balance goes straight to the success screen with request code 801, Alipay
                // starts the SDK payment and WeChat builds and sends a PayReq.
                case 4105:
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    if (paytype == 6) {
                        Intent intent1 = new Intent(CFacePayActivity.this,
                                PaySucessActivity.class);
                        intent1.putExtra("paymoney", shopcarAmtSum);
                        intent1.putExtra("orderno", orderno);
                        intent1.putExtra("ordertype", ordertype);
                        startActivityForResult(intent1, 801);
                    }
                    if (paytype == 1) {
                        alipay();
                    }
                    if (paytype == 2) {
                        weixpay();
                    }
                    break;

                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Intent intent=new Intent();
                        // The success screen gets the amount, order number and trade kind that
                        // submitOrder stored in the static fields.
                        intent.setClass(CFacePayActivity.this,PaySucessActivity.class);
                        intent.putExtra("paymoney", shopcarAmtSum);
                        intent.putExtra("orderno",orderno);
                        intent.putExtra("ordertype",ordertype);
                        startActivity(intent);
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        if (TextUtils.equals(resultInfo, "6001")) {
                            ShowAlter("提示","您取消了支付宝支付", "", "确定", false, 0);
                        } else {
                            ShowAlter("提示","支付宝支付失败", "", "确定", false, 0);
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(CFacePayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Handles the method rows, the pay and back buttons and the popup's cancel button and keypad,
     * all registered to this activity. After any click the pay button state is worked out again
     * below.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.lay1:
                paytype = 1;
                choosePayType(paytype);
                break;
            case R.id.lay2:
                // WeChat can only be chosen when the client is installed. Otherwise paytype and
                // the row images stay as they were.
                if (msgApi.isWXAppInstalled()) {
                    paytype = 2;
                    choosePayType(paytype);
                } else {
                    ToastUtil.showToast(CFacePayActivity.this, "您还未安装微信客户端！");
                }
                break;
            case R.id.lay3:
                paytype = 3;
                choosePayType(paytype);
                break;
            //余额
            case R.id.lay4:
                paytype = 6;
                choosePayType(paytype);
                break;
            case R.id.oderpay:
                if (islogin == -1) {
                    startActivity(new Intent(CFacePayActivity.this,
                            CheckLoginActivity.class));
                } else {
                    // A balance payment needs an SMS code first. Any old countdown is cancelled
                    // before the popup opens, because delay replaces the timer field and the old
                    // one would keep ticking. The popup must exist before delay and sendmsg run,
                    // since both touch getcode, which IniPopView binds.
                    if (paytype == 6) {
                        if (timer != null) {
                            timer.cancel();
                        }
                        oncreatSmsPop();
                        delay();
                        sendmsg();
                    } else {
                        submitOrderThread();
                    }
                }
                break;
            case R.id.back_btn2:
                finish();
                break;
            case R.id.smscanlbtn:
                if(popupWindow!=null&&popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                break;

            case R.id.pay_keyboard_one:
                // Each digit key adds only while fewer than four digits are held, so a fifth press
                // is ignored.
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
            // Delete clears every entered digit and the built code, not just the last digit.
            case R.id.pay_keyboard_del:
                mList.clear();
                smscode = "";
                updateUi();
                break;
        }
        // This check runs after every click, keypad keys included, so choosing balance with an
        // amount above the known balance disables the button at once.
        if (Stringutil.isEmptyString(paymoney.getText().toString())) {
            oderpay.setBackgroundResource(R.drawable.btn_false_norads);
            oderpay.setEnabled(false);
        } else {
            if(paytype==6&&imInfo!=null&&!Stringutil.isEmptyString(imInfo.balance)&&new BigDecimal(paymoney.getText().toString()).floatValue()>new BigDecimal(imInfo.balance).floatValue()){
                ToastUtil.showToast(CFacePayActivity.this, "余额不足，请选择其他支付方式");
                oderpay.setBackgroundResource(R.drawable.btn_false_norads);
                oderpay.setEnabled(false);
            }else {
                oderpay.setBackgroundResource(R.drawable.btn_true_norads);
                oderpay.setEnabled(true);
            }
        }

    }

    /**
     * Mirrors mList into the four code boxes, leaving unused boxes empty. When the fourth digit
     * arrives it appends the digits to smscode and submits the order. For example the keys 1, 2,
     * 3, 4 give smscode "1234", provided it was empty before.
     */
    private void updateUi() {
        if (mList.size() == 0) {
            sms_box1.setText("");
            sms_box2.setText("");
            sms_box3.setText("");
            sms_box4.setText("");
        } else if (mList.size() == 1) {
            sms_box1.setText(mList.get(0));
            sms_box2.setText("");
            sms_box3.setText("");
            sms_box4.setText("");
        } else if (mList.size() == 2) {
            sms_box1.setText(mList.get(0));
            sms_box2.setText(mList.get(1));
            sms_box3.setText("");
            sms_box4.setText("");
        } else if (mList.size() == 3) {
            sms_box1.setText(mList.get(0));
            sms_box2.setText(mList.get(1));
            sms_box3.setText(mList.get(2));
            sms_box4.setText("");
        } else if (mList.size() == 4) {
            sms_box1.setText(mList.get(0));
            sms_box2.setText(mList.get(1));
            sms_box3.setText(mList.get(2));
            sms_box4.setText(mList.get(3));
        }
        if (mList.size() == 4 || mList.size() > 4) {
            for (int i = 0; i < mList.size(); i++) {
                smscode = smscode + mList.get(i);
            }
            submitOrderThread();
        }
    }

    /**
     * Alipay order string and signature, stored by submitOrder from resData and joined in alipay.
     */
    private String orderInfo;
    private String sign;
    private IWXAPI msgApi;
    /**
     * WeChat request built by GetPrepayIdTask and sent by sendPayReq.
     */
    private PayReq payReq;
    /**
     * Decrypted resData for a WeChat order. GetPrepayIdTask reads its fields, so it must be set by
     * submitOrder before weixpay runs.
     */
    private JSONObject wxinfo;

    /**
     * 微信支付 *
     */
    private void weixpay() {
        // The task shows a dialog, builds the request from wxinfo and sends it through msgApi when
        // done.
        new GetPrepayIdTask().execute();
    }

    private void sendPayReq() {
        msgApi.sendReq(payReq);
    }


    /**
     * Joins the stored orderInfo and sign as "orderInfo&sign=sign". PayTask.payV2 blocks until the
     * Alipay flow ends, so it runs on a new thread. The result map is posted as SDK_PAY_FLAG for
     * the handler to read.
     */
    public void alipay() {
        final String payInfo = orderInfo + "&sign=" + sign;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask task = new PayTask(CFacePayActivity.this);
                Map<String, String> result = task.payV2(payInfo, true);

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
     * Returns a fixed sign-type fragment, quotes included.
     */
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }




    /**
     * Runs SendSms on a new thread. An exception posts 4101, which restores the resend button and
     * stops the countdown.
     */
    public void sendmsg() {

        Thread thrd = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SendSms();
                } catch (Exception e) {

                    myhandler.sendEmptyMessage(4101);
                }
            }
        });
        thrd.start();
    }

    /**
     * Posts the user's phone as uname. Code "00" shows the server message as a toast on the UI
     * thread and posts 4100 for an immediate countdown display. Any other code posts 4101 with the
     * failure message.
     */
    private void SendSms() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uname", userphone);

        JSONObject result = HttpUtil.Post("verifyBFAppRegCode.do", map);
        String returncode = result.getString("returncode");
        resultStr = result.getString("returnmsg");
        if (returncode.equals("00")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(CFacePayActivity.this,
                            Stringutil.isEmptyString(resultStr) ? "请求异常！请刷新"
                                    : resultStr);
                }
            });
            myhandler.sendEmptyMessage(4100);
        } else {
            myhandler.sendEmptyMessage(4101);
        }
    }

    /**
     * Starts a 90-second countdown. The timer first fires one second later and then every second;
     * each tick posts 4100 and then lowers time. The handler re-enables the resend button and
     * cancels the timer when time reaches zero or below. Because delay replaces the timer field,
     * callers cancel any old timer first.
     */
    public void delay() {
        time = 90;
        timer = new Timer();
        // getcode is bound by IniPopView, so this must run after the popup view has been inflated.
        getcode.setEnabled(false);
        getcode.setBackground(getResources().getDrawable(
                R.drawable.roundbuttonno));
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                myhandler.sendEmptyMessage(4100);
                time--;
            }
        }, 1000, 1000);
    }

    /**
     * Sets the activity window's alpha. 0.5 dims the screen behind the SMS popup and 1 restores
     * it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);

    }

    /**
     * Builds and shows the SMS popup at the bottom of the screen, anchored on the pay button. It
     * starts with no digits and an empty code, dims the activity while open and restores full
     * alpha when dismissed.
     */
    private void oncreatSmsPop() {
        mList = new ArrayList<String>();
        mList.clear();
        smscode = "";
        View view = LayoutInflater.from(CFacePayActivity.this).inflate(
                R.layout.sms_pop, null);

        // View references must be bound before the popup is shown, because delay and sendmsg use
        // getcode right after this method returns.
        IniPopView(view);

        popupWindow = new PopupWindow(view,
                LinearLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        // Not focusable, so the popup takes no key focus. Digits come only from the custom keypad
        // routed through onClick.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        ColorDrawable dw = new ColorDrawable(Color.argb(0, 0, 0, 0)); // 0是完全透明,
        // 255是不透明度
        popupWindow.setBackgroundDrawable(dw);

        backgroundAlpha(0.5f);// 0.0-1.0
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        popupWindow
                .setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        // Returning true for ACTION_OUTSIDE consumes the event, so a touch outside the popup is
        // swallowed instead of being handled further.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        });
        popupWindow.showAtLocation(oderpay, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Binds the popup's code boxes, error text, resend and cancel buttons and keypad. The keypad
     * and cancel button share this activity's onClick, so their ids must match the cases there.
     */
    private void IniPopView(View view) {
        tverror = (TextView) view.findViewById(R.id.tverror);
        getcode = (TextView) view.findViewById(R.id.getcode);
        // Resend cancels the running countdown, because delay creates a new timer, then restarts
        // it and sends the code again.
        getcode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timer != null) {
                    timer.cancel();
                }
                delay();
                sendmsg();
            }
        });
        sms_box1 = (TextView) view.findViewById(R.id.sms_box1);
        sms_box2 = (TextView) view.findViewById(R.id.sms_box2);
        sms_box3 = (TextView) view.findViewById(R.id.sms_box3);
        sms_box4 = (TextView) view.findViewById(R.id.sms_box4);
        smscanlbtn = (Button) view.findViewById(R.id.smscanlbtn);
        pay_keyboard_one = (LinearLayout) view
                .findViewById(R.id.pay_keyboard_one);
        pay_keyboard_two = (LinearLayout) view
                .findViewById(R.id.pay_keyboard_two);
        pay_keyboard_three = (LinearLayout) view
                .findViewById(R.id.pay_keyboard_three);
        pay_keyboard_four = (LinearLayout) view
                .findViewById(R.id.pay_keyboard_four);
        pay_keyboard_five = (LinearLayout) view
                .findViewById(R.id.pay_keyboard_five);
        pay_keyboard_six = (LinearLayout) view
                .findViewById(R.id.pay_keyboard_six);
        pay_keyboard_seven = (LinearLayout) view
                .findViewById(R.id.pay_keyboard_seven);
        pay_keyboard_eight = (LinearLayout) view
                .findViewById(R.id.pay_keyboard_eight);
        pay_keyboard_nine = (LinearLayout) view
                .findViewById(R.id.pay_keyboard_nine);
        pay_keyboard_zero = (LinearLayout) view
                .findViewById(R.id.pay_keyboard_zero);
        pay_keyboard_del = (LinearLayout) view
                .findViewById(R.id.pay_keyboard_del);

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

    /**
     * Builds the WeChat PayReq from the wxinfo object that submitOrder stored. It makes no network
     * call of its own and shows a progress dialog while it works.
     */
    private class GetPrepayIdTask extends AsyncTask<Void, Void, PayReq> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(CFacePayActivity.this, getString(R.string.app_tip),
                    getString(R.string.getting_prepayid));
        }

        @Override
        protected void onPostExecute(PayReq result) {
            // Runs on the main thread after doInBackground. It closes the dialog, then stores the
            // request and sends it through msgApi.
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
            // Each field is copied from a key in wxinfo. optString gives an empty string for a
            // missing key instead of throwing, so a missing field still yields a request.
            PayReq req = new PayReq();
            req.appId = wxinfo.optString("appid");
            req.nonceStr = wxinfo.optString("nonce_str");
            // Fixed package value for a WeChat app payment.
            req.packageValue = "Sign=WXPay";
            req.partnerId = wxinfo.optString("mch_id");
            req.prepayId = wxinfo.optString("prepay_id");
            req.sign = wxinfo.optString("sign");
            req.timeStamp = wxinfo.optString("timestamp");

            return req;
        }
    }
}
