/*
 * Checkout screen that prices either one product passed in as JSON or the user's whole cart loaded
 * from the server, then pays for the order by Alipay, WeChat Pay or, after an SMS code check, from
 * a partner balance. Network work runs on background threads that post numbered messages to
 * myhandler, which updates views on the UI thread. The steps run in a fixed order: balance fetch,
 * then cart or product load, then price display, then order submit, then payment. Totals, the
 * deduction and order results live in public static fields shared by the handler and the payment
 * code, kept as decimal strings and computed with BigDecimal. The SMS popup collects four digits
 * from an on-screen keypad and submits the order by itself once the fourth digit arrives.
 */
package com.android.abekj.activity;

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
import com.android.hmkj.util.CLog;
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

public class ShopCarActivity extends BaseActivity implements View.OnClickListener{

	private ListViewForScrollView lvlist;
	private Button backBtn;
	private TextView getcode;
	/**
	 * Product JSON from the "resdata" extra for a direct purchase; when it is empty the cart is
	 * loaded from the server instead.
	 */
	private String jsondata;
	private EditText order_bz;
	/**
	 * Items shown in the list: one entry for a direct purchase, or every entry of the cart reply.
	 */
	private List<CPinfo> cPinfos;
	private ImageView img01,img02,img03,img04;
	private RelativeLayout lay1,lay2,lay3,lay4,lay5,chooseadrslay;
	private TextView tvbuyname,tvbuyphone,tvbuyadrss,goods_price;
	private TextView tvwlpop,tvwlprice,tvshopprice,tvleftdkm,tvdkm;
	private TextView tv8,tv5,tv6;
	private PopupWindow popupWindow;
	private TextView tverror;//短信赋值错误提示语控件
	private String smscode;//用于验证用户输入短信验证码
	private TextView sms_box1,sms_box2,sms_box3,sms_box4;
	private Button smscanlbtn;
	private LinearLayout pay_keyboard_one,pay_keyboard_two,pay_keyboard_three,pay_keyboard_four,pay_keyboard_five,
	pay_keyboard_six,pay_keyboard_seven,pay_keyboard_eight,pay_keyboard_nine,pay_keyboard_zero,pay_keyboard_del;//软键盘布局
	private Timer timer;
	private Button oderpay;
	/**
	 * Seconds left on the SMS resend countdown; the timer thread decrements it while the handler
	 * reads it.
	 */
	private int time;
	private ArrayList<String> mList;//储存短信验证码
	/**
	 * Account balances from getmuinfo; deposit_balance drives the deduction and partner_balance
	 * drives the paytype 6 check in onClick.
	 */
	private ImInfo imInfo;
	private IWXAPI msgApi;
	/**
	 * Decrypted WeChat fields from the order reply, read by GetPrepayIdTask.
	 */
	private JSONObject wxinfo;
	/**
	 * Selected payment, one of 1, 2, 3 or 6 as set by choosePayType; sent to the server as pay_way
	 * and used to pick the payment branch after submit.
	 */
	private int paytype=2;//默认微信支付
	
	
	/**
	 * Order total as a decimal string, set from the cart reply or from price times quantity; the
	 * base for the deduction.
	 */
	public  static String shopcarAmtSum;
	/**
	 * Deposit that may be deducted for this order, as a decimal string.
	 */
	public  static String depositAmtSum;
	public  static String mc_real_rebate;
	public  static String orderno;	
	public  static String ordertype;	
	/**
	 * Amount left to pay after the deduction; passed on to the payment-success screen.
	 */
	public  static String order_real_pay;
	/**
	 * Amount actually deducted: the smaller of the deposit balance and depositAmtSum, or "0" when
	 * either is empty.
	 */
	public  static String dk_real_money;
	public static ShopCarActivity instance;
	//Alipay============================
	private String orderInfo; // 订单信息
	/**
	 * Alipay signature from the order reply, appended to orderInfo in alipay.
	 */
	private String sign;
	/**
	 * Message codes for Alipay results; every other message uses the numeric codes sent by the
	 * worker threads.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Last returnmsg from the server, shown by the handler on failure; written from worker
	 * threads.
	 */
	private String resultStr;
	//==================
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the static order number, type, rebate and total when the screen goes away.
		mc_real_rebate="";
		shopcarAmtSum="";
		orderno="";
		ordertype="";
		
	}
	

	/**
	 * Runs on the UI thread after the balance arrives (message 4097). With no product JSON it
	 * starts the cart download; otherwise it builds a one-item list and computes totals here, and
	 * message 8193 then lets IntiData fill the list and compute the same deduction again.
	 */
	private void IniJsonData()
	{
		if (Stringutil.isEmptyString(jsondata)) {
			
			ShopCarListThread();
		}else
		{
			try {
				cPinfos=new ArrayList<>();
				cPinfos.clear();
				JSONObject jsonObject= new JSONObject(jsondata);
				
				CPinfo cPinfo=new CPinfo();
				 cPinfo.GoodsName=jsonObject.optString("p_name");
				 cPinfo.p_standard=jsonObject.optString("p_standard");
				 cPinfo.GoodsPrice=jsonObject.optString("p_m_price");
				 cPinfo.buy_num=jsonObject.optInt("p_num");
				 cPinfo.smallimg=jsonObject.optString("p_img");
				 cPinfo.deposit_amt=jsonObject.optString("deposit_amt");
				cPinfos.add(cPinfo);
				// Example: p_m_price "12.50" and p_num 2 give a total of "25.00"; BigDecimal keeps
				// the scale and avoids float rounding.
				shopcarAmtSum=new BigDecimal(cPinfo.GoodsPrice).multiply(new BigDecimal(cPinfo.buy_num)).toString();
				tvshopprice.setText("￥"+shopcarAmtSum);//订单商品总价
				
				//定会上限金额
				depositAmtSum=new BigDecimal(cPinfo.deposit_amt).multiply(new BigDecimal(cPinfo.buy_num)).toString();
				if (!Stringutil.isEmptyString(imInfo.deposit_balance)&&!Stringutil.isEmptyString(depositAmtSum)) {
					// Deducts the smaller amount: with a 25.00 total and cap 6, balance 10 deducts
					// 6 and leaves 19.00 to pay, while balance 4 deducts all 4 and leaves 21.00.
					if (new BigDecimal(imInfo.deposit_balance).doubleValue()>new BigDecimal(depositAmtSum).doubleValue()) {
						
						if (imInfo!=null) {
							tvleftdkm.setText(imInfo.deposit_balance+"元");//订单定会余额展示
						}
						tvdkm.setText("-"+depositAmtSum);//抵扣金额
						goods_price.setText("￥"+new BigDecimal(shopcarAmtSum).subtract(new BigDecimal(depositAmtSum)).toString());
						order_real_pay=new BigDecimal(shopcarAmtSum).subtract(new BigDecimal(depositAmtSum)).toString();
						dk_real_money=depositAmtSum;
					}else
					{
						if (imInfo!=null) {
							tvleftdkm.setText(imInfo.deposit_balance+"元");//订单定会余额展示
						}
						tvdkm.setText("-"+imInfo.deposit_balance);//抵扣金额
						goods_price.setText("￥"+new BigDecimal(shopcarAmtSum).subtract(new BigDecimal(imInfo.deposit_balance)).toString());
						order_real_pay=new BigDecimal(shopcarAmtSum).subtract(new BigDecimal(imInfo.deposit_balance)).toString();
						dk_real_money=imInfo.deposit_balance;
					}
					
				}
				// The list and the price labels are rebuilt by IntiData on the UI thread.
				myhandler.sendEmptyMessage(8193);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Shows a progress dialog and fetches the account balance off the UI thread; the handler
	 * closes the dialog on whichever message follows.
	 */
	private void getblandata() {
		ShowDialog.startProgressDialog(ShopCarActivity.this, "请稍后...");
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
	
	/**
	 * Posts the customer id; on returncode "00" stores the balances in imInfo and sends 4097 to
	 * continue loading, otherwise sends 36865 to show returnmsg. A missing returncode or returnmsg
	 * makes getString throw JSONException, which getblandata also turns into 36865.
	 */
	public void getmuinfo() throws Exception
	{
		Map<String, String> map1 = new HashMap<>();
		map1.put("customer_id", userid);
		JSONObject json1=HttpUtil.Post("getBFGPlatCustomerAccountBalanceXlsV2_2.do",map1);
		String returncode=json1.getString("returncode");
		resultStr=json1.getString("returnmsg");
		if (returncode.equals("00")) {
			imInfo=new ImInfo(json1);
			myhandler.sendEmptyMessage(4097);
		}else {
			myhandler.sendEmptyMessage(36865);
		}
	}
	
	/**
	 * Starts with an empty list that ShopCarList fills from the worker thread; any exception there
	 * becomes message 36865.
	 */
	private void ShopCarListThread() {
		cPinfos=new ArrayList<>();
		cPinfos.clear();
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
	 * Loads the cart for this customer and merchant. Both totals come straight from the server as
	 * strings, each resData entry becomes a CPinfo, and a missing or empty array still sends 8193,
	 * so the prices are shown with an empty list.
	 */
	public void ShopCarList() throws Exception
	{
		Map<String, String> map1 = new HashMap<>();
		map1.put("customer_id", userid);
		map1.put("mc_id", mc_id);
		
		JSONObject json1=HttpUtil.Post("showBFGCustomerBuyCartInfoXlsV2.do",map1);
		String returncode=json1.getString("returncode");
		resultStr=json1.getString("returnmsg");
		if (returncode.equals("00")) {
			
			depositAmtSum=json1.optString("depositAmtSum");
			shopcarAmtSum=json1.optString("totalAmtSum");
			
			JSONArray jsona=json1.optJSONArray("resData");
			if (jsona!=null&&jsona.length()>0) {
				for (int i = 0; i < jsona.length(); i++)
				{
					JSONObject e=jsona.optJSONObject(i);
					CPinfo cPinfo=new CPinfo(e);
					cPinfos.add(cPinfo);
				}
				
			}
			myhandler.sendEmptyMessage(8193);
		}else {
			myhandler.sendEmptyMessage(36865);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopcar_main);
		initBarUtils.setWindowImmersiveState(this);
		AppManager.getAppManager().addActivity(this);
		// The WeChat API object is created and registered before any pay request; sendPayReq later
		// sends through it.
		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
		jsondata=getIntent().getStringExtra("resdata");
		instance=this;
		initViews();
		// Shows the default WeChat selection; the image views must already be bound, so this call
		// follows initViews.
		choosePayType(paytype);
		// Without a network nothing is loaded and the price labels keep their layout values.
		if (CommentUtil.isNetworkConnected(this)) {
			getblandata();
		}
		
	}
	/**
	 * Highlights one of the four choice images and stores the choice: codes 1, 2, 3 and 6 map to
	 * img01 through img04, and any other value changes nothing.
	 */
	private void choosePayType(int i)
	{
		switch (i) {
		case 1:
			img01.setImageResource(R.drawable.adrsschoose);
			img02.setImageResource(R.drawable.adrsschoosefalse);
			img03.setImageResource(R.drawable.adrsschoosefalse);
			img04.setImageResource(R.drawable.adrsschoosefalse);
			paytype=i;
			break;
		case 2:
			img01.setImageResource(R.drawable.adrsschoosefalse);
			img02.setImageResource(R.drawable.adrsschoose);
			img03.setImageResource(R.drawable.adrsschoosefalse);
			img04.setImageResource(R.drawable.adrsschoosefalse);
			paytype=i;
			break;
		case 3:
			img01.setImageResource(R.drawable.adrsschoosefalse);
			img02.setImageResource(R.drawable.adrsschoosefalse);
			img03.setImageResource(R.drawable.adrsschoose);
			img04.setImageResource(R.drawable.adrsschoosefalse);
			paytype=i;
			break;
		case 6:
			img01.setImageResource(R.drawable.adrsschoosefalse);
			img02.setImageResource(R.drawable.adrsschoosefalse);
			img03.setImageResource(R.drawable.adrsschoosefalse);
			img04.setImageResource(R.drawable.adrsschoose);
			paytype=i;
			break;
		default:
			break;
		}
		
	}
	
	
    /**
     * Binds the order screen views. Only the address row, the four payment rows, the back button
     * and the pay button get this activity as click listener; lay5 and the price labels are
     * display only.
     */
    private void initViews() {
    	lay1=(RelativeLayout) findViewById(R.id.lay1); 
    	lay2=(RelativeLayout) findViewById(R.id.lay2); 
    	lay3=(RelativeLayout) findViewById(R.id.lay3); 
    	lay4=(RelativeLayout) findViewById(R.id.lay4); 
    	lay5=(RelativeLayout) findViewById(R.id.lay5);
    	chooseadrslay=(RelativeLayout) findViewById(R.id.chooseadrslay);
    	chooseadrslay.setOnClickListener(this);
    	img01=(ImageView) findViewById(R.id.img01); 
    	img02=(ImageView) findViewById(R.id.img02); 
    	img03=(ImageView) findViewById(R.id.img03); 
    	img04=(ImageView) findViewById(R.id.img04); 
    	tvleftdkm=(TextView) findViewById(R.id.tvleftdkm);//剩余定会
    	tvdkm=(TextView) findViewById(R.id.tvdkm);//抵扣金额
    	tv8=(TextView) findViewById(R.id.tv8); 
    	tv5=(TextView) findViewById(R.id.tv5); 
    	tv6=(TextView) findViewById(R.id.tv6);
    	tvwlpop=(TextView) findViewById(R.id.tvwlpop);//物流丢掉费用
    	tvwlprice=(TextView) findViewById(R.id.tvwlprice);//物流费用
    	tvshopprice=(TextView) findViewById(R.id.tvshopprice);//商品总款
    	tvbuyname=(TextView) findViewById(R.id.tvbuyname);
    	tvbuyphone=(TextView) findViewById(R.id.tvbuyphone);
    	tvbuyadrss=(TextView) findViewById(R.id.tvbuyadrss);
    	lay1.setOnClickListener(this);
    	lay2.setOnClickListener(this);
    	lay3.setOnClickListener(this);
    	lay4.setOnClickListener(this);
    	order_bz=(EditText) findViewById(R.id.order_bz);
    	lvlist=(ListViewForScrollView) findViewById(R.id.sublvforcar);
    	backBtn=(Button) findViewById(R.id.back_btn2);
    	backBtn.setOnClickListener(this);
    	goods_price=(TextView) findViewById(R.id.goods_price);//用于显示商品合计=商品总款-抵扣金额
    	oderpay=(Button) findViewById(R.id.oderpay);
    	oderpay.setOnClickListener(this);
    }
	
	/**
	 * Shows a progress dialog and submits the order off the UI thread; any exception, including
	 * one from encryption or JSON, ends in message 36865.
	 */
	private void submitOrderThread() {
		ShowDialog.startProgressDialog(ShopCarActivity.this, "正在提交订单，请稍后...");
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

	/**
	 * Button code 10 comes from the re-login alert shown for returncode "09" (message 4104) and
	 * opens the login screen.
	 */
	@Override
	public void Ontrueclik(int button) {
		super.Ontrueclik(button);
		if (button==10) {
			startActivity(new Intent(ShopCarActivity.this, CheckLoginActivity.class));
		}
	}
	
	/**
	 * Collects buyer, note, address, amounts, pay_way and the SMS code into one JSON object,
	 * encrypts it with Des3 keyed by the device UUID, and posts it with customer_id in clear text.
	 * On "00" it stores the order number, type and rebate, decodes resData with the same key,
	 * keeps the Alipay or WeChat fields, and sends 4105 to start payment; "09" raises the re-login
	 * alert.
	 */
	private void submitOrder() throws Exception
	{
		
		
		//upload参数
		JSONObject upltajson=new JSONObject();//addBFGSafeMcOrderBFV2
		upltajson.put("mc_id", mc_id);
		upltajson.put("customer_id", userid);
		upltajson.put("customer_name", username);
		upltajson.put("customer_tel", userphone);
		upltajson.put("order_require",order_bz.getText().toString());
		upltajson.put("order_describe", useradrss);//描述/地址
		// Only a direct purchase carries resdata; for a cart checkout the request holds just the
		// ids and totals.
		if (!Stringutil.isEmptyString(jsondata)) {
			upltajson.put("resdata",jsondata);
		}
		
		upltajson.put("order_pay", shopcarAmtSum);//订单金额
		upltajson.put("order_real_pay", order_real_pay);//实付金额
		upltajson.put("deposit_amt", dk_real_money);
		upltajson.put("pay_way", String.valueOf(paytype));
		// Set by the keypad in updateUi on the paytype 6 path.
		upltajson.put("verifyCode", smscode);
		
		
		CLog.e("------------------", upltajson.toString());
		
		Map<String, String> map1 = new HashMap<>();
		// The reply is decoded with the same device UUID, so both calls read the key from
		// CommentUtil.
		map1.put("checkValue", Des3.encode(upltajson.toString(),CommentUtil.getUUID(this)));
		map1.put("customer_id", userid);
		JSONObject json1=HttpUtil.Post("addBFGSafeMcOrderBFV2.do",map1);
		
		
		String returncode=json1.getString("returncode");
		resultStr=json1.getString("returnmsg");
		if (returncode.equals("00")) {
			
			orderno=json1.optString("order_no");//订单编号
			ordertype=json1.optString("trade_kind");//支付类型
			mc_real_rebate=json1.optString("mc_real_rebate");
			
			// resData is decoded for every successful reply; only paytypes 1 and 2 read fields
			// from it.
			JSONObject resDatal=new JSONObject(Des3.decodehex(json1.optString("resData"),CommentUtil.getUUID(this)));
			if (paytype==1) {
				
				sign=resDatal.optString("sign");
				orderInfo=resDatal.optString("orderInfo");
			}
			if (paytype==2) {
				wxinfo=resDatal;
			}
			myhandler.sendEmptyMessage(4105);
		} 
		else if(returncode.equals("09"))
		{
			myhandler.sendEmptyMessage(4104);
		}
		else {
			myhandler.sendEmptyMessage(36865);
		}
	}
	
	
	private void weixpay()
	{
		new GetPrepayIdTask().execute();
	}
	/**
	 * Builds the WeChat PayReq from the decrypted order reply while a progress dialog shows, then
	 * sends it; the fields are copied from wxinfo and no further network call is made.
	 */
	private class GetPrepayIdTask extends AsyncTask<Void, Void, PayReq> {
		private ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(ShopCarActivity.this, getString(R.string.app_tip),
					getString(R.string.getting_prepayid));
		}

		@Override
		protected void onPostExecute(PayReq result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// The request is kept in payReq so that sendPayReq can hand it to the registered API.
			payReq=result;
			sendPayReq();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected PayReq doInBackground(Void... params) {
			PayReq payer=new PayReq();
					payer.appId			= wxinfo.optString("appid");
					payer.nonceStr		= wxinfo.optString("nonce_str");
					// Fixed package value that the WeChat SDK expects in an app pay request.
					payer.packageValue	= "Sign=WXPay";
					payer.partnerId		= wxinfo.optString("mch_id");
					payer.prepayId		= wxinfo.optString("prepay_id");
					payer.sign			= wxinfo.optString("sign");
					payer.timeStamp		= wxinfo.optString("timestamp");
			return payer;
		}
	}
	private PayReq payReq;
	
	private void sendPayReq() {
		msgApi.sendReq(payReq);
	}
	/**
	 * Built during activity construction, so it runs on that thread and receives every worker
	 * result. Each message first closes the shared progress dialog, then what selects the next
	 * step.
	 */
	final Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			ShowDialog.stopProgressDialog();
			
			switch (msg.what) {
			
			// Alipay result: status "9000" opens the success screen with amount, order number and
			// type, "6001" reports a cancel, and any other status reports a failure.
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					
					Intent intent=new Intent();
					intent.setClass(ShopCarActivity.this, PaySucessActivity.class);
					intent.putExtra("paymoney", order_real_pay);
					intent.putExtra("orderno", orderno);
					intent.putExtra("ordertype", ordertype);
					startActivity(intent);
					
				} else {
					if (TextUtils.equals(resultStatus, "6001")) {
						
					ShowAlter("提示", "您取消支付宝支付", "", "确定", false, 0);
					} else {
						ShowAlter("提示", "支付宝支付失败", "", "确定", false, 0);
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(ShopCarActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			
			case 8193:IntiData();
					
				break;
			case 4097:
				IniJsonData();
				break;
				
			// Countdown tick: shows the seconds left and, once time is zero or below, restores the
			// button and stops the timer. Example: the first tick shows "(90S)", because the timer
			// sends the message before it decrements time.
			case 4100:
				getcode.setEnabled(false);
				getcode.setBackground(getResources().getDrawable(R.drawable.roundbuttonno));
				
				getcode.setText("("+time+"S)");
				if (time<=0) {
					
					getcode.setText("验证码");
					getcode.setBackground(getResources().getDrawable(R.drawable.roundbutton));
					getcode.setEnabled(true);
					if(timer!=null)
					timer.cancel();
				}
				
				break;
				
			// SMS request failed: the code button is enabled again at once, and the server
			// message, or a default text, appears under the boxes.
			case 4101:
				getcode.setBackground(getResources().getDrawable(R.drawable.roundbutton));
				getcode.setText("验证码");
				getcode.setEnabled(true);
				if(timer!=null)
				timer.cancel();
				tverror.setText(Stringutil.isEmptyString(resultStr)?"请求异常！请刷新":resultStr);
				break;
			case 4104:
				
				ShowAlter("安全提示", "　　您的账号在其他设备上登录，如非本人操作请尽快退出并重新登录，请妥善保管短信验证码", "取消", "重新登录", true, 10);
				break;
			// Order accepted: closes the SMS popup if it is showing and starts payment for the
			// chosen type; type 6 opens the success screen directly with request code 801.
			case 4105:
				
				if (popupWindow!=null&&popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				if (paytype==6) {
					Intent intent=new Intent(ShopCarActivity.this, PaySucessActivity.class);
					intent.putExtra("paymoney", order_real_pay);
					intent.putExtra("orderno", orderno);
					intent.putExtra("ordertype", ordertype);
					startActivityForResult(intent, 801);
				}
				if (paytype==1) {
					alipay();
				}
				if (paytype==2) {
					weixpay();
				}
				break;
			case 36865:
				Toast.makeText(ShopCarActivity.this, Stringutil.isEmptyString(resultStr)? "操作失败！请刷新":resultStr, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
    public String getSignType() {
		return "sign_type=\"RSA\"";
	}
    
    
    /**
     * Joins orderInfo and sign from the server into the Alipay pay string. payV2 blocks until the
     * user finishes, so it runs on its own thread and its result map reaches the handler as
     * SDK_PAY_FLAG.
     */
    public void alipay()
    {
		final String payInfo = orderInfo + "&sign=" + sign;
		
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(ShopCarActivity.this);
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
	 * Requests an SMS code off the UI thread; any exception sends 4101, which stops the countdown.
	 */
	public void sendmsg()
	{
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
	 * Posts the user's phone number; on "00" a toast shows the server message and 4100 updates the
	 * button, otherwise 4101 resets it.
	 */
	private void SendSms() throws Exception
	{
		Map<String, String> map1 = new HashMap<>();
		map1.put("uname", userphone);
		JSONObject json1=HttpUtil.Post("verifyBFAppRegCode.do",map1);
		
		
		String returncode=json1.getString("returncode");
		resultStr=json1.getString("returnmsg");
		if (returncode.equals("00")) {
			// Toasts must be shown from the UI thread, hence runOnUiThread instead of a direct
			// call from this worker.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToast(ShopCarActivity.this,Stringutil.isEmptyString(resultStr)? "请求异常！请刷新":resultStr);
				}
			});
			myhandler.sendEmptyMessage(4100);
		}
		else {
			myhandler.sendEmptyMessage(4101);
		}
		
	}
	
	
	
	
	
	/**
	 * Starts a 90-step countdown: the first tick fires after one second and then every second,
	 * each one sending 4100 before decrementing time. A new Timer is made on each call, so both
	 * callers cancel the old one first.
	 */
	public void delay() {
        time=90;
        timer=new Timer();
        getcode.setEnabled(false);
        getcode.setBackground(getResources().getDrawable(R.drawable.roundbuttonno));
        TimerTask timerTask=new TimerTask() {
            @Override
            public void run() {
                myhandler.sendEmptyMessage(4100);
                time--;
            }
        };
        timer.schedule(timerTask,1000,1000);
    }
    /**
     * Opens the SMS keypad popup at the bottom, resets the digit list and smscode, and dims the
     * activity to half alpha until the dismiss listener restores it. The popup is not focusable
     * and consumes outside touches, so it closes through the cancel button or after a successful
     * submit.
     */
    private void oncreatSmsPop()
    {
    	
    	mList=new ArrayList<>();
    	mList.clear();
    	smscode="";
		View popView=LayoutInflater.from(this).inflate(R.layout.sms_pop,null);
		IniPopView(popView);
		
		popupWindow= new PopupWindow(popView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.AnimBottom);  //设置加载动画
		popupWindow.setFocusable(false);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(false);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
		backgroundAlpha((float) 0.5);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		// 拦截弹窗外部的触摸事件
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					return true;
				}
				return false;
			}
		});
		popupWindow.showAtLocation(oderpay, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
    }
    
    /**
     * Binds the popup's four digit boxes, cancel button and keypad. The keypad and the cancel
     * button route to this activity's onClick, while the code button restarts the countdown and
     * asks for a new SMS.
     */
    private void IniPopView(View v)
    {
    	tverror=  (TextView) v.findViewById(R.id.tverror);
    	getcode=  (TextView) v.findViewById(R.id.getcode);
    	getcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(timer!=null)
					timer.cancel();
				delay();
				sendmsg();
				
			}
		});
    	
    	sms_box1=  (TextView) v.findViewById(R.id.sms_box1);
    	sms_box2=  (TextView) v.findViewById(R.id.sms_box2);
    	sms_box3=  (TextView) v.findViewById(R.id.sms_box3);
    	sms_box4=  (TextView) v.findViewById(R.id.sms_box4);
    	smscanlbtn= (Button) v.findViewById(R.id.smscanlbtn);
    	
    	pay_keyboard_one=  (LinearLayout) v.findViewById(R.id.pay_keyboard_one);
    	pay_keyboard_two= (LinearLayout) v.findViewById(R.id.pay_keyboard_two);
    	pay_keyboard_three= (LinearLayout) v.findViewById(R.id.pay_keyboard_three);
    	pay_keyboard_four=  (LinearLayout) v.findViewById(R.id.pay_keyboard_four);
    	pay_keyboard_five= (LinearLayout) v.findViewById(R.id.pay_keyboard_five);
    	pay_keyboard_six=  (LinearLayout) v.findViewById(R.id.pay_keyboard_six);
    	pay_keyboard_seven= (LinearLayout) v.findViewById(R.id.pay_keyboard_seven);
    	pay_keyboard_eight= (LinearLayout) v.findViewById(R.id.pay_keyboard_eight);
    	pay_keyboard_nine=  (LinearLayout) v.findViewById(R.id.pay_keyboard_nine);
    	pay_keyboard_zero= (LinearLayout) v.findViewById(R.id.pay_keyboard_zero);
    	pay_keyboard_del= (LinearLayout) v.findViewById(R.id.pay_keyboard_del);
    	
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
     * Changes the alpha of the whole activity window: 0.5 while the popup is shown, 1 after it
     * closes.
     */
    public void backgroundAlpha(float bgAlpha)
    {
    	WindowManager.LayoutParams lp = getWindow().getAttributes();
    	lp.alpha = bgAlpha; //0.0-1.0
    	getWindow().setAttributes(lp);
    }
    
    
    
    
	/**
	 * Handles clicks from both the order screen and the popup keypad; after every click it checks
	 * again whether the pay button may be enabled.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn2:
			finish();
			break;
		case R.id.chooseadrslay:
			startActivityForResult(new Intent(
					ShopCarActivity.this, MyAddrActivity.class), 20);
			break;
		case R.id.lay1:
			choosePayType(1);
			break;
		case R.id.lay2://先判断微信存不存在
			boolean isPaySupported = msgApi.isWXAppInstalled(); // 判断安装了微信客户端没

			if (isPaySupported) {

				choosePayType(2);
			} else {
				ToastUtil.showToast(
						ShopCarActivity.this, "您还未安装微信客户端！");
			}
			break;
		case R.id.lay3:
			choosePayType(3);
			break;
		case R.id.lay4:
			choosePayType(6);
			break;
		case R.id.oderpay:
			// An islogin of -1 sends the user to the login screen instead of placing the order.
			if (islogin==-1) {
				startActivity(new Intent(ShopCarActivity.this, CheckLoginActivity.class));
			}else {
				// Type 6 first needs an SMS code: the old timer is stopped, the keypad popup
				// opens, the countdown starts and the code is requested; the order itself is sent
				// later from updateUi.
				if (paytype==6) {//如果是合伙人杠，需要校验
					if (timer!=null)
					timer.cancel();
					oncreatSmsPop();
					delay();
					sendmsg();
					
				}else 
				{
					submitOrderThread();
				}
				
			}
			break;
		case R.id.smscanlbtn:
			if (popupWindow!=null&&popupWindow.isShowing()) {
    			popupWindow.dismiss();
    		}
		break;
		case R.id.pay_keyboard_one:
			// Digits are ignored once four are held; each accepted digit refreshes the boxes.
			if (mList.size()<4) {
				mList.add("1");
				updateUi();
			}
			break;
		case R.id.pay_keyboard_two:
			if (mList.size()<4) {
				mList.add("2");
				updateUi();
			}
			break;
		case R.id.pay_keyboard_three:
			if (mList.size()<4) {
				mList.add("3");
				updateUi();
			}
			break;
		case R.id.pay_keyboard_four:
			if (mList.size()<4) {
				mList.add("4");
				updateUi();
			}
			break;
		case R.id.pay_keyboard_five:
			if (mList.size()<4) {
				mList.add("5");
				updateUi();
			}
			break;
		case R.id.pay_keyboard_six:
			if (mList.size()<4) {
				mList.add("6");
				updateUi();
			}
			break;
		case R.id.pay_keyboard_seven:
			if (mList.size()<4) {
				mList.add("7");
				updateUi();
			}
			break;
		case R.id.pay_keyboard_eight:
			if (mList.size()<4) {
				mList.add("8");
				updateUi();
			}
			break;
		case R.id.pay_keyboard_nine:
			if (mList.size()<4) {
				mList.add("9");
				updateUi();
			}
			break;
		case R.id.pay_keyboard_zero:
			if (mList.size()<4) {
				mList.add("0");
				updateUi();
			}
			break;
		case R.id.pay_keyboard_del:
			// Delete clears all digits at once, not just the last one.
			mList.clear();
			smscode="";
			updateUi();
			break;
		default:
			break;
		}
		
		// With paytype 6 the pay button is disabled when the partner balance is unknown or below
		// the order total. Example: total 25.00 with partner_balance 20 disables it, and with 30
		// enables it. Every other pay type enables the button.
		if (paytype==6) {
			if (imInfo==null || Stringutil.isEmptyString(imInfo.partner_balance) ||
					new BigDecimal(shopcarAmtSum).floatValue()>new BigDecimal(imInfo.partner_balance).floatValue()) {
				ToastUtil.showToast(
						ShopCarActivity.this, "余额不足，请选择其他支付方式");
				oderpay.setBackgroundResource(R.drawable.btn_false_norads);
				oderpay.setEnabled(false);
			}else 
			{
				oderpay.setBackgroundResource(R.drawable.btn_true_norads);
				oderpay.setEnabled(true);
			}
		}else {
			oderpay.setBackgroundResource(R.drawable.btn_true_norads);
			oderpay.setEnabled(true);
		}
		
	}
	/**
	 * Shows each held digit in its box from left to right and blanks the rest. When the fourth
	 * digit arrives the digits are appended to smscode in order and the order is submitted, so
	 * taps 4, 7, 1, 9 give "4719".
	 */
	private void updateUi() {
		if (mList.size()==0) {
			sms_box1.setText("");
			sms_box2.setText("");
			sms_box3.setText("");
			sms_box4.setText("");
		}else if(mList.size()==1) {
			sms_box1.setText(mList.get(0));
			sms_box2.setText("");
			sms_box3.setText("");
			sms_box4.setText("");
		}else if(mList.size()==2) {
			sms_box1.setText(mList.get(0));
			sms_box2.setText(mList.get(1));
			sms_box3.setText("");
			sms_box4.setText("");
		}else if(mList.size()==3) {
			sms_box1.setText(mList.get(0));
			sms_box2.setText(mList.get(1));
			sms_box3.setText(mList.get(2));
			sms_box4.setText("");
		}else if(mList.size()==4) {
			sms_box1.setText(mList.get(0));
			sms_box2.setText(mList.get(1));
			sms_box3.setText(mList.get(2));
			sms_box4.setText(mList.get(3));
		}
		
		if (mList.size()>=4) {
			for (int i = 0; i < mList.size(); i++) {
				smscode+=mList.get(i);
			}
			submitOrderThread();
		}
	}
	/**
	 * Fills the product list from cPinfos and shows the total, then works out the deduction. The
	 * pay amount starts as the full total with "0" deducted and is replaced only when both the
	 * balance and the cap are present: the smaller one is subtracted, so on 25.00 with cap 6,
	 * balance 4 leaves 21.00 and balance 10 leaves 19.00.
	 */
	private void IntiData() {
		final ComAdapter<CPinfo> adapter= new ComAdapter<CPinfo>(cPinfos,R.layout.sublvforcar_item) {
			@Override
			public void bindView(ViewHolder holder, CPinfo obj) {
				holder.setText(R.id.goodname, obj.GoodsName);
				holder.setText(R.id.goodgg,obj.p_standard);
				holder.setText(R.id.goodprice, "￥ "+obj.GoodsPrice);
				holder.setText(R.id.goodnum,"X "+obj.buy_num);
				holder.setURLImageResource(R.id.goodimg, obj.smallimg);
			}
		};
		lvlist.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		tvshopprice.setText("￥"+shopcarAmtSum);//订单商品总价
		order_real_pay=shopcarAmtSum;
		dk_real_money="0";
		if (!Stringutil.isEmptyString(imInfo.deposit_balance)&&!Stringutil.isEmptyString(depositAmtSum)) {
			if (new BigDecimal(imInfo.deposit_balance).doubleValue()<=new BigDecimal(depositAmtSum).doubleValue()) {
				
				if (imInfo!=null) {
					tvleftdkm.setText(imInfo.deposit_balance+"元");//订单定会余额展示
				}
				tvdkm.setText("-"+imInfo.deposit_balance);//抵扣金额
				goods_price.setText("￥"+new BigDecimal(shopcarAmtSum).subtract(new BigDecimal(imInfo.deposit_balance)).toString());
				order_real_pay=new BigDecimal(shopcarAmtSum).subtract(new BigDecimal(imInfo.deposit_balance)).toString();
				dk_real_money=imInfo.deposit_balance;
			}else
			{
				if (imInfo!=null) {
					tvleftdkm.setText(imInfo.deposit_balance+"元");//订单定会余额展示
				}
				tvdkm.setText("-"+depositAmtSum);//抵扣金额
				goods_price.setText("￥"+new BigDecimal(shopcarAmtSum).subtract(new BigDecimal(depositAmtSum)).toString());
				order_real_pay=new BigDecimal(shopcarAmtSum).subtract(new BigDecimal(depositAmtSum)).toString();
				dk_real_money=depositAmtSum;
			}
			
		}
	}	
	
	
}
