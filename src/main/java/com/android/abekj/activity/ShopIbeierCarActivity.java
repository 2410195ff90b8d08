/*
 * Runs a checkout screen: it loads the customer's account balance and saved address, then either
 * the single product passed in the Intent or the server cart, and works out how much of the order
 * the deposit balance can cover. It then submits an order payload, encoded by Des3 with a
 * per-device key, and hands the reply to Alipay, WeChat Pay, or a balance payment guarded by an
 * SMS code. Network calls run on plain threads and reach the UI only through myhandler messages,
 * in the chain getblandata → 4097 → IniJsonData → cart fetch → 8193 → IntiData. Order amounts and
 * identifiers are public static strings that onDestroy clears.
 */
package com.android.abekj.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.hmkj.adapter.ComAdapter;
import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.entity.ImInfo;
import com.android.hmkj.entity.MyAddrData;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.Des3;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.PayResult;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.ListViewForScrollView;
import com.android.ibeierbuy.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopIbeierCarActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate to the newest instance of this screen, so code outside the instance can
     * reach it through the class.
     */
    public static ShopIbeierCarActivity instance;
    /**
     * lay1 to lay4 pick the payment type in onClick; chooseadrslay opens the address picker;
     * buydklay holds the optional extra-purchase option in IntiData.
     */
    private RelativeLayout buydklay, lay1, lay2, lay3,lay4,lay5, chooseadrslay;
    private TextView tvleftdkm, tvdkm,tv8,tv5,tv6, tvwlprice, tvshopprice;
    private ImageView img01, img02, img03,img04;
    private CheckBox checkbtn;
    /**
     * Filled from the submitOrder reply; onDestroy resets it to an empty string.
     */
    public static String mc_real_rebate;//返还卡币
    public static String shopcarAmtSum;//支付价格
    public static String orderno;//订单号
    public static String ordertype;//支付类型
    private LinearLayout jjlay;
    /**
     * When set to anything other than empty or "0", IntiData hides the extra-purchase block.
     */
    private String special_flag;//特殊标志符
    private String jsondata, shar_user_id;
    /**
     * buyxfjnum is the extra-purchase count, reset to 1 and kept at or above 1 by the minus
     * button; time is the SMS countdown in seconds, started at 90 by delay().
     */
    private int buyxfjnum, time;
    private TextView tvljmoney, tvxfjmoney, tvgoodallnum, tvnum;
    private TextView tvdel, tvadd;
    /**
     * Holds 1, 2, 3 or 6 as set by choosePayType; it starts at 2, so WeChat Pay is preselected.
     */
    private int paytype = 2;
    private List<CPinfo> cPinfos;
    private ImInfo imInfo;
    /**
     * All three amounts are strings so that every sum goes through BigDecimal instead of floating
     * point.
     */
    public static String dk_real_money;// 抵扣真实金额
    public static String depositAmtSum;// 总共抵扣的金额
    public static String order_real_pay;//真实支付的价格
    /**
     * Item count text shown as "共N件商品"; comes from p_num for a single product or totalRecords for
     * the cart.
     */
    private String shopcarbuynum;
    private LinearLayout pay_keyboard_del, pay_keyboard_one, pay_keyboard_two, pay_keyboard_three, pay_keyboard_four,
            pay_keyboard_five, pay_keyboard_six, pay_keyboard_seven, pay_keyboard_eight, pay_keyboard_nine,
            pay_keyboard_zero;
    private TextView sms_box1, sms_box2, sms_box3, sms_box4, tverror;
    private TextView tvbuyname, tvbuyphone, tvbuyadrss;

    private EditText order_bz;
    private MyAddrData addrData;

    private Button smscanlbtn, oderpay, backBtn;
    /**
     * Digits typed on the popup keypad, at most four; oncreatSmsPop and the delete key empty it.
     */
    private ArrayList<String> mList;

    /**
     * Empty until four digits are entered, then the concatenated code sent as verifyCode; payment
     * types other than 6 submit it empty.
     */
    private String smscode;
    private ListViewForScrollView lvlist;
    private String product_amt;
    private TextView goods_price, getcode, tvwlpop;
    private PopupWindow popupWindow;
    private Timer timer;
    private IWXAPI msgApi;
    /**
     * What-codes for the Alipay result and a check result; the other codes myhandler handles are
     * literal numbers.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopibeiercar_main);
        initBarUtils.setWindowImmersiveState(ShopIbeierCarActivity.this);
        AppManager.getAppManager().addActivity(this);
        jsondata = getIntent().getStringExtra("resdata");
        special_flag = getIntent().getStringExtra("special_flag");
        shar_user_id = getIntent().getStringExtra("shar_user_id");
        // The WeChat API object must exist before any click, because the lay2 handler asks it
        // whether the WeChat app is installed.
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        instance = this;
        // initViews has to run before choosePayType, which sets images on img01 to img04 and would
        // fail on null views.
        initViews();
        choosePayType(paytype);
        // With no network nothing is requested, so the list, address and prices stay empty until
        // the screen is reopened.
        if (CommentUtil.isNetworkConnected(this)) {

            getblandata();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mc_real_rebate = "";//返还卡币
        shopcarAmtSum = "";//支付价格
        orderno="";
        ordertype="";
    }

    // 解析传入的商品数据，没有则加载购物车
    private void IniJsonData() {
        // Each load restarts the extra-purchase count at 1 so the checkbox maths in IntiData
        // starts from one unit.
        buyxfjnum = 1;
        // With no product JSON in the Intent, the server cart is loaded instead; ShopCarList posts
        // 8193 when done.
        if (Stringutil.isEmptyString(jsondata)) {
            ShopCarListThread();
        } else {
            try {
                cPinfos = new ArrayList<>();
                cPinfos.clear();
                JSONObject obj = new JSONObject(jsondata);

                CPinfo cpinfo = new CPinfo();
                cpinfo.GoodsName = obj.optString("p_name");
                cpinfo.p_standard = obj.optString("p_standard");
                cpinfo.GoodsPrice = obj.optString("p_m_price");
                cpinfo.buy_num = obj.optInt("p_num");
                cpinfo.smallimg = obj.optString("p_img");
                cpinfo.deposit_amt = obj.optString("deposit_amt");
                cPinfos.add(cpinfo);
                // Totals are price and deposit times quantity, for example p_m_price "12.50" with
                // p_num 3 gives shopcarAmtSum "37.50".
                shopcarAmtSum = new BigDecimal(cpinfo.GoodsPrice).multiply(new BigDecimal(cpinfo.buy_num)).toString();//支付价格
                depositAmtSum = new BigDecimal(cpinfo.deposit_amt).multiply(new BigDecimal(cpinfo.buy_num)).toString();//抵扣金额
                shopcarbuynum = cpinfo.buy_num+"";//数量
                // Runs on the main thread, since IniJsonData is only called from the 4097 case, so
                // the message just queues IntiData after this handler pass.
                myhandler.sendEmptyMessage(8193);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The progress dialog shown here is closed by handleMessage, which stops it first for every
     * message, whether success or failure.
     */
    private void getblandata() {

        ShowDialog.startProgressDialog(ShopIbeierCarActivity.this, "请稍后...");
        new Thread(new Runnable() {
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

    // 账户信息
    public void getmuinfo() throws Exception {

        Map<String, String> params = new HashMap<String, String>();
        params.put("customer_id", userid);
        JSONObject jsonObject = HttpUtil.Post("getBFGPlatCustomerAccountBalanceXlsV2_2.do", params);
        String returncode = jsonObject.getString("returncode");
        resultStr = jsonObject.getString("returnmsg");
        if (returncode.equals("00")) {
            // imInfo is built from the whole reply and supplies deposit_balance, partner_balance
            // and sys_prompt, which IntiData, onClick and tvwlpop read later.
            imInfo = new ImInfo(jsonObject);
            JSONObject adrjson = jsonObject.optJSONObject("resData1");
            addrData = new MyAddrData(adrjson);
            // Sent only after imInfo and addrData are set, because the 4097 case reads addrData
            // and then starts IniJsonData, which needs imInfo.
            myhandler.sendEmptyMessage(4097);
        } else {
            myhandler.sendEmptyMessage(36865);
        }

    }

    // 购物车信息
    private void ShopCarListThread() {

        if (cPinfos == null) {
            cPinfos = new ArrayList<CPinfo>();
        } else {
            cPinfos.clear();
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    ShopCarList();
                } catch (Exception e) {
                    myhandler.sendEmptyMessage(36865);
                }
            }
        }).start();
    }

    /**
     * Takes the cart totals straight from the server strings and turns each resData entry into a
     * CPinfo; an empty or missing array still posts 8193, which shows an empty list.
     */
    public void ShopCarList() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("customer_id", userid);
        JSONObject jsonObject = HttpUtil.Post("showBFGPlatMcCustomerBuyCartInfoByCheckV2_3.do", params);
        String returncode = jsonObject.getString("returncode");
        resultStr = jsonObject.getString("returnmsg");
        if (returncode.equals("00")) {
            depositAmtSum = jsonObject.optString("depositAmtSum");
            shopcarAmtSum = jsonObject.optString("totalAmtSum");
            shopcarbuynum = jsonObject.optString("totalRecords");
            JSONArray jsonarray = jsonObject.optJSONArray("resData");
            if (jsonarray != null && jsonarray.length() > 0) {
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonObj = jsonarray.optJSONObject(i);
                    CPinfo cpinfo = new CPinfo(jsonObj);
                    cPinfos.add(cpinfo);
                }
            }
            myhandler.sendEmptyMessage(8193);
        } else {
            myhandler.sendEmptyMessage(36865);
        }
    }

    private void initViews() {
        buydklay = (RelativeLayout) findViewById(R.id.buydklay);
        jjlay = (LinearLayout) findViewById(R.id.jjlay);
        tvljmoney = (TextView) findViewById(R.id.tvljmoney);
        tvdel = (TextView) findViewById(R.id.tvdel);
        tvnum = (TextView) findViewById(R.id.tvnum);
        tvadd = (TextView) findViewById(R.id.tvadd);
        checkbtn = (CheckBox) findViewById(R.id.checkbtn);
        tvxfjmoney = (TextView) findViewById(R.id.tvxfjmoney);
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
        tvleftdkm = (TextView) findViewById(R.id.tvleftdkm);
        tvdkm = (TextView) findViewById(R.id.tvdkm);
        tv8 = (TextView) findViewById(R.id.tv8);
        tv5 = (TextView) findViewById(R.id.tv5);
        tv6 = (TextView) findViewById(R.id.tv6);
        tvwlpop = (TextView) findViewById(R.id.tvwlpop);
        // The explanation dialog opens only after account info has loaded; before that the click
        // does nothing.
        tvwlpop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (imInfo != null) {
                    myhandler.post(new Runnable() {

                        @Override
                        public void run() {
                            ShowAlter("消费抵用金说明", imInfo.sys_prompt, "", "知道了", false, 0);
                        }
                    });
                }

            }
        });
        tvwlprice = (TextView) findViewById(R.id.tvwlprice);
        tvshopprice = (TextView) findViewById(R.id.tvshopprice);
        tvbuyname = (TextView) findViewById(R.id.tvbuyname);
        tvbuyphone = (TextView) findViewById(R.id.tvbuyphone);
        tvbuyadrss = (TextView) findViewById(R.id.tvbuyadrss);
        // Only lay1 to lay4 are wired; onClick maps them to payment types 1, 2, 3 and 6.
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
     * Any exception thrown while building or sending the order, including a null addrData, is
     * reported as message 36865.
     */
    private void submitOrderThread() {
        ShowDialog.startProgressDialog(ShopIbeierCarActivity.this, "正在提交订单，请稍后...");
        new Thread(new Runnable() {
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
    public void Ontrueclik(int position) {
        super.Ontrueclik(position);
        if (position == 10) {
            Intent intent = new Intent(ShopIbeierCarActivity.this, CheckLoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The endpoint and the share_uid field depend on whether a sharer id came in the Intent; every
     * other field is the same for both endpoints.
     */
    private void submitOrder() throws Exception {
        String methd = "addBFGSafePlatMcOrderV2_46pe82p.do";
        JSONObject jsonobj = new JSONObject();
        if (Stringutil.isEmptyString(shar_user_id)) {
            methd = "addBFGSafePlatMcOrderV2_46pe82p.do";
        } else {
            methd = "addBFGSafePlatMcOrderV2_6fpe8d4f.do";
            jsonobj.put("share_uid", shar_user_id);
        }
        jsonobj.put("customer_id", userid);
        jsonobj.put("customer_name", username);
        jsonobj.put("customer_tel", userphone);
        jsonobj.put("order_require", order_bz.getText().toString());
        jsonobj.put("order_describe", useradrss);
        // The raw single-product JSON is forwarded only on the direct-buy path; cart orders rely
        // on the server-side cart.
        if (!Stringutil.isEmptyString(jsondata)) {
            jsonobj.put("resdata", jsondata);
        }

        // With the extra purchase checked, order_pay adds 199 for each unit shown in tvnum, for
        // example 300 + 199 × 2 = 698, and buy_deposit_num carries that count.
        if (checkbtn.isChecked()) {
            jsonobj.put("order_pay", new BigDecimal(shopcarAmtSum)
                    .add(new BigDecimal("199").multiply(new BigDecimal(tvnum.getText().toString())))
                    .toString());
            jsonobj.put("buy_deposit_num", tvnum.getText().toString());
        } else {
            jsonobj.put("order_pay", shopcarAmtSum);
            jsonobj.put("buy_deposit_num", "0");
        }

        jsonobj.put("product_amt", shopcarAmtSum);
        jsonobj.put("order_send_fee", "0");
        jsonobj.put("verifyCode", smscode);
        // Needs a loaded or picked address; if addrData is null this throws, and submitOrderThread
        // turns that into message 36865.
        jsonobj.put("c_address_id", addrData.ID);
        // Uses the payable and deduction values that IntiData or the extra-purchase controls left
        // in the static fields.
        jsonobj.put("order_real_pay", order_real_pay);
        jsonobj.put("deposit_amt", dk_real_money);
        jsonobj.put("pay_way", String.valueOf(paytype));
        Map<String, String> params = new HashMap<String, String>();
        // The whole order JSON is sent only as the encoded checkValue, keyed by
        // CommentUtil.getUUID; customer_id is sent alongside it unencoded.
        params.put("checkValue", Des3.encode(jsonobj.toString(), CommentUtil.getUUID(ShopIbeierCarActivity.this)));
        params.put("customer_id", userid);
        JSONObject jsonObject = HttpUtil.Post(methd, params);
        String returncode = jsonObject.getString("returncode");
        resultStr = jsonObject.getString("returnmsg");
        if (returncode.equals("00")) {
            editor.putString("mc_name", "演示店铺").commit();
            // 得到会员应返还卡币
            mc_real_rebate = jsonObject.optString("mc_real_rebate");
            orderno=jsonObject.optString("order_no");
            ordertype=jsonObject.optString("trade_kind");
            // resData is decoded with the same device key; its fields depend on the payment type
            // chosen.
            JSONObject reobj = new JSONObject(
                    Des3.decodehex(jsonObject.optString("resData"), CommentUtil.getUUID(ShopIbeierCarActivity.this)));
            // Alipay needs the signed orderInfo and sign; WeChat keeps the whole object for
            // GetPrepayIdTask. Types 3 and 6 read nothing from it.
            if (paytype == 1) {
                sign = reobj.optString("sign");
                orderInfo = reobj.optString("orderInfo");

            }
            if (paytype == 2) {
                wxinfo = reobj;
            }
            myhandler.sendEmptyMessage(4105);

        } else if (returncode.equals("09")) {
            myhandler.sendEmptyMessage(4104);
        } else {
            myhandler.sendEmptyMessage(36865);
        }
    }

    // 选择支付方式
    private void choosePayType(int paytype) {
        switch (paytype) {
            case 1:// 支付宝
                img01.setImageResource(R.drawable.adrsschoose);
                img02.setImageResource(R.drawable.adrsschoosefalse);
                img03.setImageResource(R.drawable.adrsschoosefalse);
                img04.setImageResource(R.drawable.adrsschoosefalse);
                this.paytype = 1;
                break;
            case 2:// 微信支付
                img01.setImageResource(R.drawable.adrsschoosefalse);
                img02.setImageResource(R.drawable.adrsschoose);
                img03.setImageResource(R.drawable.adrsschoosefalse);
                img04.setImageResource(R.drawable.adrsschoosefalse);
                this.paytype = 2;
                break;
            case 3:
                img01.setImageResource(R.drawable.adrsschoosefalse);
                img02.setImageResource(R.drawable.adrsschoosefalse);
                img03.setImageResource(R.drawable.adrsschoose);
                img04.setImageResource(R.drawable.adrsschoosefalse);
                this.paytype = 3;
                break;
            case 6://部分归集
                img01.setImageResource(R.drawable.adrsschoosefalse);
                img02.setImageResource(R.drawable.adrsschoosefalse);
                img03.setImageResource(R.drawable.adrsschoosefalse);
                img04.setImageResource(R.drawable.adrsschoose);
                this.paytype = 6;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        if (arg0 == 20 && arg1 == RESULT_OK) {
            addrData = (MyAddrData) arg2.getSerializableExtra("adrss");
            tvbuyphone.setVisibility(View.VISIBLE);
            tvbuyname.setVisibility(View.VISIBLE);
            tvbuyphone.setText(addrData.Mobile);
            tvbuyname.setText(addrData.Consignee);
            tvbuyadrss.setText(addrData.CityName + addrData.Address);
        }

    }

    /**
     * Any exception is reported as 4101, which re-enables the code button and shows the error in
     * the popup.
     */
    public void sendmsg() {
        new Thread(new Runnable() {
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
     * Asks the server to text a code to the logged-in phone number; success shows the server
     * message and posts 4100 to refresh the countdown label.
     */
    private void SendSms() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uname", userphone);
        JSONObject jsonObject = HttpUtil.Post("verifyBFAppRegCode.do", params);
        String returncode = jsonObject.getString("returncode");
        resultStr = jsonObject.getString("returnmsg");
        if (returncode.equals("00")) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastUtil.showToast(ShopIbeierCarActivity.this,
                            Stringutil.isEmptyString(resultStr) ? "请求异常！请刷新" : resultStr);
                }
            });
            myhandler.sendEmptyMessage(4100);
        } else {
            myhandler.sendEmptyMessage(4101);
        }
    }

    /**
     * Callers cancel any previous timer first; ticks start after one second and repeat every
     * second, each posting 4100 and then decrementing time, so the label counts down from about 90
     * until the 4100 case sees time at or below 0 and stops the timer.
     */
    public void delay() {
        time = 90;
        timer = new Timer();
        getcode.setEnabled(false);
        getcode.setBackground(getResources().getDrawable(R.drawable.roundbuttonno));
        timer.schedule(new TimerTask() {
            public void run() {
                myhandler.sendEmptyMessage(4100);
                time--;
            }
        }, 1000, 1000);

    }

    /**
     * @param bgAlpha 透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Every opening starts with no digits and an empty smscode, so a code typed into an earlier
     * popup is not reused.
     */
    private void oncreatSmsPop() {
        mList = new ArrayList<>();
        mList.clear();
        smscode = "";
        View popupView = LayoutInflater.from(this).inflate(R.layout.sms_pop, null);
        IniPopView(popupView);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 动画效果
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        // 设置PopupWindow是否获取焦点
        popupWindow.setFocusable(false);
        // 设置PopupWindow是否能响应点击事件
        popupWindow.setTouchable(true);
        // 设置PopupWindow是否能响应外部点击事件
        popupWindow.setOutsideTouchable(false);
        // 透明背景
        ColorDrawable dw = new ColorDrawable(0);
        // 设置popWindow的背景
        popupWindow.setBackgroundDrawable(dw);
        // 设置背景色透明度变暗
        backgroundAlpha(0.5f);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 设置背景色透明度变亮
                backgroundAlpha(1f);

            }
        });
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Outside touches are consumed, so the popup closes only through the cancel button or the
        // 4105 success path.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        });
        // Anchored to oderpay only to reach its window; Gravity.BOTTOM places it along the bottom
        // edge.
        popupWindow.showAtLocation(oderpay, Gravity.BOTTOM, 0, 0);
        popupWindow.update();
    }

    // 初始化PopupWindow
    private void IniPopView(View popupView) {
        tverror = (TextView) popupView.findViewById(R.id.tverror);
        getcode = (TextView) popupView.findViewById(R.id.getcode);
        // Resending restarts the 90-second countdown and requests a new code; the old timer is
        // cancelled first so two timers never post 4100 together.
        getcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (timer != null) {
                    timer.cancel();
                }
                delay();
                sendmsg();
            }
        });
        sms_box1 = (TextView) popupView.findViewById(R.id.sms_box1);
        sms_box2 = (TextView) popupView.findViewById(R.id.sms_box2);
        sms_box3 = (TextView) popupView.findViewById(R.id.sms_box3);
        sms_box4 = (TextView) popupView.findViewById(R.id.sms_box4);
        smscanlbtn = (Button) popupView.findViewById(R.id.smscanlbtn);
        pay_keyboard_one = (LinearLayout) popupView.findViewById(R.id.pay_keyboard_one);
        pay_keyboard_two = (LinearLayout) popupView.findViewById(R.id.pay_keyboard_two);
        pay_keyboard_three = (LinearLayout) popupView.findViewById(R.id.pay_keyboard_three);
        pay_keyboard_four = (LinearLayout) popupView.findViewById(R.id.pay_keyboard_four);
        pay_keyboard_five = (LinearLayout) popupView.findViewById(R.id.pay_keyboard_five);
        pay_keyboard_six = (LinearLayout) popupView.findViewById(R.id.pay_keyboard_six);
        pay_keyboard_seven = (LinearLayout) popupView.findViewById(R.id.pay_keyboard_seven);
        pay_keyboard_eight = (LinearLayout) popupView.findViewById(R.id.pay_keyboard_eight);
        pay_keyboard_nine = (LinearLayout) popupView.findViewById(R.id.pay_keyboard_nine);
        pay_keyboard_zero = (LinearLayout) popupView.findViewById(R.id.pay_keyboard_zero);
        pay_keyboard_del = (LinearLayout) popupView.findViewById(R.id.pay_keyboard_del);
        // All keypad keys and the cancel button go to the activity's onClick, next to the page's
        // own buttons.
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
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }
    
    final Handler myhandler = new Handler() {
        // Runs on the main thread; every message first closes the progress dialog, so success and
        // failure paths both clear the spinner.
        @Override
        public void handleMessage(Message msg) {
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by PayTask.payV2 on the alipay thread.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Intent intent = new Intent();
                        intent.setClass(ShopIbeierCarActivity.this, PaySucessActivity.class);
                        intent.putExtra("paymoney", order_real_pay);
                        intent.putExtra("orderno",orderno);
                        intent.putExtra("ordertype",ordertype);
                        startActivity(intent);
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ShowAlter("提示", "您取消支付宝支付", "", "确定", false, 0);
                    } else {
                        ShowAlter("提示", "支付宝支付失败", "", "确定", false, 0);
                    }

                    break;
                }
                // Shows the check result sent in msg.obj as a toast.
                case SDK_CHECK_FLAG: {
                    Toast.makeText(ShopIbeierCarActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Countdown tick from delay(), also sent once after a code is sent; it shows
                // "(NS)" and, when time reaches 0 or below, restores the button and cancels the
                // timer.
                case 4100:
                    getcode.setEnabled(false);
                    getcode.setBackground(getResources().getDrawable(R.drawable.roundbuttonno));
                    getcode.setText("(" + time + "S)");
                    if (time <= 0) {
                        getcode.setText("验证码");
                        getcode.setBackground(getResources().getDrawable(R.drawable.roundbutton));
                        getcode.setEnabled(true);
                        if (timer != null) {

                            timer.cancel();
                        }

                    }
                    break;
                // Sending the code failed, so the countdown stops at once and the server message,
                // or a default, shows in the popup's error line.
                case 4101:
                    getcode.setBackground(getResources().getDrawable(R.drawable.roundbutton));
                    getcode.setText("验证码");
                    getcode.setEnabled(true);
                    if (timer != null) {

                        timer.cancel();
                    }
                    tverror.setText(Stringutil.isEmptyString(resultStr) ? "请求异常！请刷新" : resultStr);
                    break;
                // Order accepted by the server; the SMS popup is closed before the chosen payment
                // flow starts.
                case 4105:
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    // 调到支付sdk
                    if (paytype == 6) {//部分归集
                        Intent intent = new Intent(ShopIbeierCarActivity.this, PaySucessActivity.class);
                        intent.putExtra("paymoney", order_real_pay);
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
                // Triggered by return code "09"; the trailing true and 10 make the confirm button
                // call Ontrueclik(10).
                case 4104:// 本机登录请先验证
					ShowAlter("安全提示", "　　您的账号在其他设备上登录，如非本人操作请尽快退出并重新登录，请妥善保管短信验证码", "取消",
                            "重新登录", true, 10);

                    break;
                // Shows the address, or a prompt to add one when mobile or address is empty, then
                // loads the goods; this order ensures imInfo exists before IntiData reads it.
                case 4097:
                    if (addrData != null && !Stringutil.isEmptyString(addrData.Mobile)
                            && !Stringutil.isEmptyString(addrData.Address)) {

                        tvbuyphone.setVisibility(View.VISIBLE);
                        tvbuyname.setVisibility(View.VISIBLE);
                        tvbuyphone.setText(addrData.Mobile);
                        tvbuyname.setText(addrData.Consignee);
                        tvbuyadrss.setText("收件地址: " + addrData.CityName + addrData.Address);
                    } else {
                        tvbuyphone.setVisibility(View.GONE);
                        tvbuyname.setVisibility(View.GONE);
                        tvbuyadrss.setText("添加收货地址(请点击添加)");
                    }
                    IniJsonData();
                    break;
                // Goods are parsed; builds the list and computes the deduction.
                case 8193:
                    IntiData();
                    break;
                case 36865://接口异常
                    Toast.makeText(ShopIbeierCarActivity.this,
                            Stringutil.isEmptyString(resultStr) ? "操作失败！请刷新" : resultStr,
                            Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * payReq is built by GetPrepayIdTask; wxinfo is the decoded WeChat order data; sign and
     * orderInfo feed alipay().
     */
    private PayReq payReq;
    private JSONObject wxinfo;
    private String resultStr;
    private String sign;
    private String orderInfo;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chooseadrslay:
                startActivityForResult(new Intent(this, MyAddrActivity.class), 20);
                break;
            case R.id.back_btn2:
                finish();
                break;
            case R.id.lay1:
                paytype = 1;
                choosePayType(1);
                break;
            case R.id.lay2:
                // WeChat Pay can be chosen only when the WeChat app is installed; otherwise the
                // previous type stays selected.
                if (msgApi.isWXAppInstalled()) {
                    paytype = 2;
                    choosePayType(2);
                } else {
                    ToastUtil.showToast(ShopIbeierCarActivity.this,"您还未安装微信客户端！");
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
                // islogin of -1 sends the user to login and leaves the switch before any order
                // work.
                if (islogin == -1) { // 未登陆先去登陆
                    Intent loginIntent = new Intent(this, CheckLoginActivity.class);
                    startActivity(loginIntent);
                    break;
                }
                // Type 6 opens the SMS popup, restarts the countdown and requests a code; the
                // order is submitted later by updateUi once four digits are typed.
                if(paytype==6){//部分归集
                    if (timer!=null){
                        timer.cancel();
                    }
                    oncreatSmsPop();
                    delay();
                    sendmsg();
                }else {
                    submitOrderThread();
                }

                break;

            case R.id.smscanlbtn:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            // Each digit key appends only while fewer than four digits exist, so a fifth press is
            // ignored.
            case R.id.pay_keyboard_one:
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
                }break;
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

                // Delete clears every digit and the built code rather than removing only the last
                // digit.
                case R.id.pay_keyboard_del:
                    mList.clear();
                    smscode = "";
                    updateUi();
                    break;
                default:
                    break;

        }
        // For type 6 the button is enabled only when partner_balance is present and not below the
        // cart total as floats, for example balance 100.00 against total 120.5 disables it and
        // shows the toast.
        if(paytype==6){//部分归集
            if (imInfo == null || Stringutil.isEmptyString(imInfo.partner_balance)||new BigDecimal(shopcarAmtSum).floatValue()>new BigDecimal(imInfo.partner_balance).floatValue()){
                ToastUtil.showToast(this,"余额不足，请选择其他支付方式");
                oderpay.setBackgroundResource(R.drawable.btn_false_norads);
                oderpay.setEnabled(false);
            }else {
                oderpay.setBackgroundResource(R.drawable.btn_true_norads);
                oderpay.setEnabled(true);
            }

        }else {
            oderpay.setBackgroundResource(R.drawable.btn_true_norads);
            oderpay.setEnabled(true);
        }
    }

    /**
     * Copies up to four digits into the four boxes left to right, blanking the rest.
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

        // The fourth digit triggers submission at once; the digits are appended to smscode, which
        // was emptied when the popup opened or delete was pressed.
        if (mList.size() >= 4) {
            for (int i = 0; i < mList.size(); i++) {
                smscode += mList.get(i);
            }
            submitOrderThread();
        }

    }

    /**
     * Binds the goods list and sets the default outcome of no deduction, where the payable amount
     * equals the cart total, before the balance checks.
     */
    private void IntiData() {
        ComAdapter<CPinfo> adapter = new ComAdapter<CPinfo>(cPinfos, R.layout.sublvforcar_item) {

            @Override
            public void bindView(com.android.hmkj.adapter.ComAdapter.ViewHolder holder, CPinfo obj) {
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
        order_real_pay = shopcarAmtSum;
        dk_real_money = "0";
        // Deduction is computed only when both the deposit balance and the needed deposit are
        // present; otherwise the defaults of 0 deduction and full price remain.
        if (!Stringutil.isEmptyString(imInfo.deposit_balance) && !Stringutil.isEmptyString(depositAmtSum)) {
            // Balance too small: the whole balance is deducted, for example needed 1200 with
            // balance 300 gives dk_real_money 300 and order_real_pay equal to the total minus 300.
            if (new BigDecimal(imInfo.deposit_balance).doubleValue() < new BigDecimal(depositAmtSum)
                    .doubleValue()) {
                dk_real_money = imInfo.deposit_balance;
                order_real_pay = new BigDecimal(shopcarAmtSum)
                        .subtract(new BigDecimal(imInfo.deposit_balance)).toString();
                tvshopprice.setText("￥" + order_real_pay);
                goods_price.setText("￥" + order_real_pay);
                // 取余
                if (new BigDecimal(depositAmtSum)
                        .subtract(new BigDecimal(imInfo.deposit_balance)).doubleValue()
                        % new BigDecimal("500").doubleValue() == 0) {
                    String str = "<font color=\"#4A4A4A\"> " + "立减 " + "</font>"
                            + "<font color=\"#F20000\"> " + "￥"
                            + new BigDecimal(depositAmtSum)
                            .subtract(new BigDecimal(imInfo.deposit_balance)).doubleValue()
                            + "</font>" + "<font color=\"#4A4A4A\"> " + "元，" + "</font>"
                            + "<font color=\"#4A4A4A\"> " + "建议购买数量" + "</font>"
                            + "<font color=\"#F20000\"> "
                            + new BigDecimal(depositAmtSum)
                            .subtract(new BigDecimal(imInfo.deposit_balance))
                            .divide(new BigDecimal("500")).intValue() + "</font>";
                    tvljmoney.setText(Html.fromHtml(str));
                } else {

                    String str = "<font color=\"#4A4A4A\"> " + "立减 " + "</font>"
                            + "<font color=\"#F20000\"> " + "￥"
                            + new BigDecimal(depositAmtSum)
                            .subtract(new BigDecimal(imInfo.deposit_balance)).doubleValue()
                            + "</font>" + "<font color=\"#4A4A4A\"> " + "元，" + "</font>"
                            + "<font color=\"#4A4A4A\"> " + "建议购买数量" + "</font>"
                            + "<font color=\"#F20000\"> "
                            + new BigDecimal(depositAmtSum)
                            .subtract(new BigDecimal(imInfo.deposit_balance))
                            .divide(new BigDecimal("500")).add(new BigDecimal("1")).intValue()
                            + "</font>";
                    tvljmoney.setText(Html.fromHtml(str));
                }
                tvdkm.setText("-￥" + dk_real_money);
                // The extra-purchase option appears only when the balance falls short and
                // special_flag is empty or "0".
                if (!Stringutil.isEmptyString(special_flag) && !special_flag.equals("0")) {
                    buydklay.setVisibility(View.GONE);
                } else {
                    buydklay.setVisibility(View.VISIBLE);
                }
                // Checking adds one unit and raises the cap to balance + 500, never above the
                // needed deposit; for example total 2000, needed 1200 and balance 300 give a
                // deduction of 800, product amount 1200 and payable 2000 + 199 − 800 = 1399.
                checkbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
                        if (isCheck) {
                            jjlay.setVisibility(View.VISIBLE);
                            tvnum.setText(buyxfjnum + "");
                            tvxfjmoney.setText("￥" + new BigDecimal("199")
                                    .multiply(new BigDecimal(buyxfjnum)).toString());
                            if (new BigDecimal("500").add(new BigDecimal(imInfo.deposit_balance))
                                    .doubleValue() >= new BigDecimal(depositAmtSum).doubleValue()) {
                                dk_real_money = depositAmtSum;
                            } else {
                                dk_real_money = new BigDecimal("500")
                                        .add(new BigDecimal(imInfo.deposit_balance)).toString();
                            }
                            product_amt = new BigDecimal(shopcarAmtSum)
                                    .subtract(new BigDecimal(dk_real_money)).toString();
                            order_real_pay = new BigDecimal(shopcarAmtSum)
                                    .add(new BigDecimal("199"))
                                    .subtract(new BigDecimal(dk_real_money)).toString();
                            tvdkm.setText("-￥" + dk_real_money);
                            tvshopprice.setText("￥" + product_amt);
                            goods_price.setText("￥" + order_real_pay);

                        } else {
                            // Unchecking drops the extra purchase and returns to deducting only
                            // the existing balance.
                            jjlay.setVisibility(View.GONE);
                            buyxfjnum = 1;
                            tvxfjmoney.setText("￥"
                                    + new BigDecimal("199").multiply(new BigDecimal(buyxfjnum)).toString());
                            dk_real_money = imInfo.deposit_balance;
                            order_real_pay = new BigDecimal(shopcarAmtSum)
                                    .subtract(new BigDecimal(imInfo.deposit_balance)).toString();
                            tvdkm.setText("-￥" + dk_real_money);
                            tvshopprice.setText("￥" + order_real_pay);
                            goods_price.setText("￥" + order_real_pay);
                        }
                    }
                });
                // Each step lowers the count by one and the cap by 500, with the deduction limited
                // to the needed deposit; for example count 2 with balance 300 gives 1300 > 1200,
                // so 1200 is deducted. The button disables itself at a count of 1.
                tvdel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        buyxfjnum--;
                        tvnum.setText(buyxfjnum + "");
                        if (buyxfjnum <= 1) {
                            tvdel.setEnabled(false);
                        }

                        if (new BigDecimal("500").multiply(new BigDecimal(buyxfjnum))
                                .add(new BigDecimal(imInfo.deposit_balance)).doubleValue() > new BigDecimal(
                                depositAmtSum).doubleValue()) {
                            dk_real_money = depositAmtSum;

                        } else {
                            dk_real_money = new BigDecimal("500").multiply(new BigDecimal(buyxfjnum))
                                    .add(new BigDecimal(imInfo.deposit_balance)).toString();
                        }
                        // tvshopprice shows goods minus deduction, while goods_price shows that
                        // plus 199 per extra unit, which is the order_real_pay sent with the
                        // order.
                        product_amt = new BigDecimal(shopcarAmtSum)
                                .subtract(new BigDecimal(dk_real_money)).toString();

                        order_real_pay = new BigDecimal(shopcarAmtSum)
                                .add(new BigDecimal(199).multiply(new BigDecimal(buyxfjnum)))
                                .subtract(new BigDecimal(dk_real_money)).toString();
                        tvxfjmoney.setText("￥"
                                + new BigDecimal("199").multiply(new BigDecimal(buyxfjnum)).toString());
                        tvdkm.setText("-￥" + dk_real_money);
                        tvshopprice.setText("￥" + product_amt);
                        goods_price.setText("￥" + order_real_pay);
                    }
                });
                // Mirrors the minus button with the opposite comparison; once 500 × count +
                // balance reaches the needed deposit, the deduction stays at depositAmtSum and
                // further units only add 199 each.
                tvadd.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        buyxfjnum++;
                        tvnum.setText(buyxfjnum + "");
                        tvdel.setEnabled(true);
                        if (new BigDecimal("500").multiply(new BigDecimal(buyxfjnum))
                                .add(new BigDecimal(imInfo.deposit_balance)).doubleValue() < new BigDecimal(
                                depositAmtSum).doubleValue()) {
                            dk_real_money = new BigDecimal("500").multiply(new BigDecimal(buyxfjnum))
                                    .add(new BigDecimal(imInfo.deposit_balance)).toString();
                        } else {
                            dk_real_money = depositAmtSum;
                        }
                        product_amt = new BigDecimal(shopcarAmtSum)
                                .subtract(new BigDecimal(dk_real_money)).toString();
                        order_real_pay = new BigDecimal(shopcarAmtSum)
                                .add(new BigDecimal(199).multiply(new BigDecimal(buyxfjnum)))
                                .subtract(new BigDecimal(dk_real_money)).toString();
                        tvxfjmoney.setText(
                                "￥" + new BigDecimal("199").multiply(new BigDecimal(buyxfjnum)).toString());
                        tvdkm.setText("-￥" + dk_real_money);
                        tvshopprice.setText("￥" + product_amt);
                        goods_price.setText("￥" + order_real_pay);
                    }
                });

            } else {

                // Balance covers everything: the full needed deposit is deducted and the extra
                // purchase is hidden, for example total 2000 and needed 1200 give payable 800.
                buydklay.setVisibility(View.GONE);
                tvdkm.setText("-" + depositAmtSum);
                order_real_pay = new BigDecimal(shopcarAmtSum).subtract(new BigDecimal(depositAmtSum))
                        .toString();
                tvshopprice.setText("￥" + order_real_pay);
                goods_price.setText("￥" + order_real_pay);
                dk_real_money = depositAmtSum;
            }
        }

    }
    /** 微信支付服务器签名支付请求请求的类 */
    private class GetPrepayIdTask extends AsyncTask<Void, Void, PayReq> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ShopIbeierCarActivity.this,
                    getString(R.string.app_tip), getString(R.string.getting_prepayid));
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
            // Every field except the fixed package value is copied from wxinfo; a missing key
            // becomes an empty string through optString.
            PayReq req = new PayReq();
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
    /**
     * Needs wxinfo from a successful type 2 submitOrder; only the 4105 case calls it.
     */
    private void weixpay(){
        new GetPrepayIdTask().execute();
    }

    private void sendPayReq() {
        msgApi.sendReq(payReq);
    }
    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on its own thread; the result
     * map comes back to myhandler as SDK_PAY_FLAG.
     */
    public void alipay(){
        // Joins the server-signed order string and its signature into the single string payV2
        // takes.
        final String payInfo = orderInfo + "&sign=" + sign;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(ShopIbeierCarActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                myhandler.sendMessage(msg);
            }
        };

        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }
}
