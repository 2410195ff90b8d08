/*
 * Runs a checkout screen: it lists the goods, lets the user pick a payment method, submits the
 * order and hands payment to the Alipay or WeChat SDK. Goods come from the "resdata" intent extra
 * or, when that is empty, from a cart request on a worker thread. Either path posts message 8193
 * so myhandler binds the list on the UI thread. Order submission, the cart fetch and the SMS
 * request run on worker threads and report mostly through myhandler codes, with resultStr carrying
 * the server's returnmsg. After a successful submit, message 4105 branches on paytype to the
 * success screen, the Alipay PayTask or a WeChat PayReq built in GetPrepayIdTask.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.hmkj.adapter.ComAdapter;
import com.android.hmkj.entity.CPinfo;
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

public class ShopXfjCarActivity extends BaseActivity implements
		View.OnClickListener {
	private Button backBtn, oderpay;
	private ListViewForScrollView lvlist;
	private List<CPinfo> cPinfos;
	private TextView tv5, goods_price;
	private String jsondata, isbuyxfj;
	private RelativeLayout lay1, lay2, lay4;
	private ImageView img01, img02, img04;
	/**
	 * Public static order values set by ShopCarList, IniJsonData or submitOrder, so they outlive
	 * this instance until onDestroy resets them.
	 */
	public static String shopcarAmtSum, orderno, ordertype;
	public static String mc_real_rebate;
	/**
	 * The value is sent as pay_way; besides 1 and 2 the code also handles 3 and 6, and onCreate
	 * applies the default of 2.
	 */
	private int paytype = 2;// 1支付宝 2微信
	private PopupWindow popupWindow;
	/**
	 * Seconds left on the SMS resend countdown; delay sets it to 90 and the timer task lowers it
	 * once per second.
	 */
	private int time;
	private Timer timer;
	private IWXAPI msgApi;
	private PayReq payReq;
	/**
	 * Message codes for the Alipay result and a check result; other cases in myhandler use numeric
	 * codes.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * sign and orderInfo are filled from the decrypted order response for Alipay; smscode is the
	 * four keypad digits joined together.
	 */
	private String sign, smscode, orderInfo;
	private TextView getcode, sms_box1, sms_box2, sms_box3, sms_box4;
	private Button smscanlbtn;
	private TextView tverror;
	/**
	 * Digits typed on the popup keypad; onClick never lets it grow past four entries.
	 */
	private ArrayList<String> mList;
	private LinearLayout pay_keyboard_one, pay_keyboard_two,
			pay_keyboard_three, pay_keyboard_four, pay_keyboard_five,
			pay_keyboard_six, pay_keyboard_seven, pay_keyboard_eight,
			pay_keyboard_nine, pay_keyboard_del, pay_keyboard_zero;
	/**
	 * Last returnmsg from the server, written on worker threads and read by the handler for toasts
	 * and tverror.
	 */
	private String resultStr;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static fields keeps a later checkout from showing this order's amount,
		// number or rebate.
		mc_real_rebate = "";
		shopcarAmtSum = "";
		orderno = "";
		ordertype = "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopxfjcar_main);
		initBarUtils.setWindowImmersiveState(this);
		// The WeChat API must be registered here because onClick calls isWXAppInstalled and
		// sendPayReq calls sendReq on it.
		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		AppManager.getAppManager().addActivity(this);
		jsondata = getIntent().getStringExtra("resdata");
		isbuyxfj = getIntent().getStringExtra("isbuyxfj");
		// initViews must run first: choosePayType sets the radio images, and IniJsonData may write
		// goods_price directly.
		initViews();
		choosePayType(paytype);
		IniJsonData();
	}

	/**
	 * 选择支付方式
	 */
	private void choosePayType(int pt) {
		// Case 3 clears all three marks because no image view exists for it; any other value
		// leaves both paytype and the images unchanged.
		switch (pt) {
		case 1:
			img01.setImageResource(R.drawable.adrsschoose);
			img02.setImageResource(R.drawable.adrsschoosefalse);
			img04.setImageResource(R.drawable.adrsschoosefalse);
			paytype = pt;
			break;
		case 2:
			img01.setImageResource(R.drawable.adrsschoosefalse);
			img02.setImageResource(R.drawable.adrsschoose);
			img04.setImageResource(R.drawable.adrsschoosefalse);
			paytype = pt;
			break;
		case 3:
			img01.setImageResource(R.drawable.adrsschoosefalse);
			img02.setImageResource(R.drawable.adrsschoosefalse);
			img04.setImageResource(R.drawable.adrsschoosefalse);
			paytype = pt;
			break;
		case 6:
			img01.setImageResource(R.drawable.adrsschoosefalse);
			img02.setImageResource(R.drawable.adrsschoosefalse);
			img04.setImageResource(R.drawable.adrsschoose);
			paytype = pt;
			break;
		}
	}

	/**
	 * 解析传入的商品数据，没有则从服务器获取
	 */
	private void IniJsonData() {
		// With no goods JSON from the caller, the cart is loaded from the server instead.
		if (Stringutil.isEmptyString(jsondata)) {
			ShopCarListThread();
		} else {
			try {
				// The intent path always produces a one-item list built from the single JSON
				// object.
				cPinfos = new ArrayList<>();
				cPinfos.clear();
				JSONObject obj = new JSONObject(jsondata);
				CPinfo cPinfo = new CPinfo();
				cPinfo.GoodsName = obj.optString("p_name");
				cPinfo.p_standard = obj.optString("p_standard");
				cPinfo.GoodsPrice = obj.optString("p_m_price");
				cPinfo.buy_num = obj.optInt("p_num");
				cPinfo.smallimg = obj.optString("p_img");
				cPinfos.add(cPinfo);
				// BigDecimal keeps the total exact, for example p_m_price "12.50" times p_num 3
				// gives "37.50"; p_m_price must parse as a decimal.
				BigDecimal temp1 = new BigDecimal(cPinfo.GoodsPrice);
				BigDecimal temp2 = new BigDecimal(cPinfo.buy_num);
				shopcarAmtSum = temp1.multiply(temp2).toString();
				goods_price.setText("￥" + shopcarAmtSum);
				// Message 8193 makes the handler call IntiData on the UI thread, which binds
				// cPinfos to the list.
				myhandler.sendEmptyMessage(8193);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取购买信息
	 */
	private void ShopCarListThread() {
		// The list is replaced before the thread starts so ShopCarList appends into a fresh, empty
		// list.
		cPinfos = new ArrayList<>();
		cPinfos.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ShopCarList();
				} catch (Exception e) {
					// Any failure, whether network or JSON, ends in the 36865 toast, which shows
					// resultStr or a default text.
					myhandler.sendEmptyMessage(36865);
				}
			}
		}).start();
	}

	/**
	 * Posts the customer and merchant ids. On returncode "00" it takes the server's total and
	 * parses each resData entry into a CPinfo; any other code posts 36865.
	 */
	public void ShopCarList() throws Exception {
		HashMap<String, String> map = new HashMap<>();
		map.put("customer_id", userid);
		map.put("mc_id", mc_id);
		JSONObject obj = HttpUtil.Post("showBFGCustomerBuyCartInfoXlsV2.do", map);
		String returncode = obj.getString("returncode");
		resultStr = obj.getString("returnmsg");
		if (returncode.equals("00")) {
			// Here the total comes from the server rather than being computed from price and
			// quantity.
			shopcarAmtSum = obj.optString("totalAmtSum");// 订单总金额

			JSONArray rarray = obj.optJSONArray("resData");
			// A missing or empty resData still posts 8193, so the screen shows an empty list with
			// the server total.
			if (rarray != null && rarray.length() > 0) {
				for (int i = 0; i < rarray.length(); i++) {
					JSONObject obj2 = rarray.optJSONObject(i);
					CPinfo cPinfo = new CPinfo(obj2);
					cPinfos.add(cPinfo);
				}
			}
			myhandler.sendEmptyMessage(8193);
		} else {
			myhandler.sendEmptyMessage(36865);
		}
	}

	private void initViews() {
		lay1 = (RelativeLayout) findViewById(R.id.lay1);
		lay2 = (RelativeLayout) findViewById(R.id.lay2);
		lay4 = (RelativeLayout) findViewById(R.id.lay4);
		img01 = (ImageView) findViewById(R.id.img01);
		img02 = (ImageView) findViewById(R.id.img02);
		img04 = (ImageView) findViewById(R.id.img04);
		tv5 = (TextView) findViewById(R.id.tv5);
		lay1.setOnClickListener(this);
		lay2.setOnClickListener(this);
		lay4.setOnClickListener(this);

		lvlist = (ListViewForScrollView) findViewById(R.id.sublvforcar);
		backBtn = (Button) findViewById(R.id.back_btn2);
		backBtn.setOnClickListener(this);

		goods_price = (TextView) findViewById(R.id.goods_price);
		oderpay = (Button) findViewById(R.id.oderpay);
		oderpay.setOnClickListener(this);
	}

	/**
	 * 提交订单
	 */
	private void submitOrderThread() {
		// The progress dialog is closed by myhandler, which stops it for every message it handles,
		// success or failure.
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
	public void Ontrueclik(int type) {
		super.Ontrueclik(type);
		// Type 10 is the tag passed with the 4104 alert, so confirming that alert opens the login
		// screen.
		if (type == 10) {
			Intent loginintent = new Intent(this, CheckLoginActivity.class);
			startActivity(loginintent);
		}
	}

	/**
	 * Builds the order JSON and encrypts it with Des3, keyed by the device UUID. The result is
	 * sent as checkValue next to the plain customer_id. On "00" the encrypted resData is decoded
	 * with the same key; "09" posts 4104, and anything else posts 36865.
	 */
	private void submitOrder() throws Exception {
		JSONObject object = new JSONObject();
		object.put("order_real_pay", shopcarAmtSum);
		object.put("deposit_amt", "0");// 押金
		object.put("customer_id", userid);
		object.put("customer_name", username);
		object.put("customer_tel", userphone);
		object.put("order_describe", useradrss);// 送货地址
		// The raw goods JSON goes along only when the goods came from the intent, not from the
		// cart request.
		if (!Stringutil.isEmptyString(jsondata)) {
			object.put("resdata", jsondata);
		}
		object.put("verifyCode", smscode);
		object.put("order_pay", shopcarAmtSum);// 总价值
		object.put("pay_way", String.valueOf(paytype));// 支付方式
		CLog.e("------------------", object.toString());
		Map<String, String> map = new HashMap<>();
		map.put("checkValue",
				Des3.encode(object.toString(), CommentUtil.getUUID(this)));
		map.put("customer_id", userid);
		JSONObject obj = HttpUtil.Post("addBFGSafePlatDepositMcOrderV2_2.do", map);
		String returncode = obj.getString("returncode");
		resultStr = obj.getString("returnmsg");
		if (returncode.equals("00")) {
			editor.putString("mc_name", "示例店铺").commit();
			orderno = obj.optString("order_no");
			ordertype = obj.optString("trade_kind");
			mc_real_rebate = obj.optString("mc_real_rebate");
			// resData arrives as hex text and must be decoded with the same UUID key used for
			// checkValue.
			JSONObject resobj = new JSONObject(Des3.decodehex(
					obj.optString("resData"), CommentUtil.getUUID(this)));
			CLog.e("------------------objeck", resobj.toString());
			// Alipay needs only sign and orderInfo, while WeChat keeps the whole decrypted object
			// for GetPrepayIdTask to read later.
			if (paytype == 1) {
				sign = resobj.optString("sign");
				orderInfo = resobj.optString("orderInfo");
			}
			if (paytype == 2) {
				wxinfo = resobj;
			}
			myhandler.sendEmptyMessage(4105);
		} else if (returncode.equals("09")) {
			myhandler.sendEmptyMessage(4104);
		} else {
			myhandler.sendEmptyMessage(36865);
		}
	}

	/**
	 * Written by submitOrder on a worker thread before 4105 is posted, then read by
	 * GetPrepayIdTask.doInBackground.
	 */
	private JSONObject wxinfo;

	/**
	 * 微信支付
	 */
	private void weixpay() {
		new GetPrepayIdTask().execute();
	}

	/**
	 * Created as a field with the no-argument constructor, so it uses the looper of the thread
	 * that builds the activity. Every message first stops the progress dialog, countdown ticks
	 * included.
	 */
	final Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ShowDialog.stopProgressDialog();
			switch (msg.what) {
			case SDK_PAY_FLAG:
				// msg.obj is the result map that payV2 returned in alipay().
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultInfo, "9000")) {
					// The reward dialog opens 400 ms after a "9000" status; "6001" gets the cancel
					// alert, and every other status gets the failure alert.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							oncreatPop();
						}
					}, 400);
				} else if (TextUtils.equals(resultInfo, "6001")) {
					ShowAlter("提示", "您取消支付宝支付", "", "确定", false, 0);
				} else {
					ShowAlter("提示", "支付宝支付失败", "", "确定", false, 0);
				}
				break;
			// Sent once when SendSms succeeds and then on every timer tick. Because the timer
			// thread lowers time right after posting, the label may already show one less. At zero
			// the button is restored and the timer cancelled.
			case 4100:// 发送短信按钮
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
			// A failed SMS request resets the button at once, stops the countdown and writes the
			// message into tverror.
			case 4101:
				getcode.setBackground(getResources().getDrawable(
						R.drawable.roundbutton));
				getcode.setText("验证码");
				getcode.setEnabled(true);
				if (timer != null) {
					timer.cancel();
				}
				// getcode and tverror are assigned in IniPopView, so codes 4100 and 4101 expect
				// the SMS popup to have been built.
				tverror.setText(Stringutil.isEmptyString(resultStr) ? "请求异常！请刷新"
						: resultStr);
				break;
			case 4104:
				ShowAlter(
						"安全提示",
						"　　您的账号在其他设备上登录，如非本人操作请尽快退出并重新登录，请妥善保管短信验证码",
						"取消", "重新登录", true, 10);
				break;
			case 4105:
				// The SMS popup is closed before payment starts, since the order has already been
				// accepted.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// Pay type 6 skips both SDKs and goes straight to PaySucessActivity with request
				// code 801 and the order details.
				if (paytype == 6) {
					Intent intent = new Intent(ShopXfjCarActivity.this,
							PaySucessActivity.class);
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
			case SDK_CHECK_FLAG:
				Toast.makeText(ShopXfjCarActivity.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 8193:
				IntiData();
				break;
			case 36865:
				Toast.makeText(ShopXfjCarActivity.this,
						Stringutil.isEmptyString(resultStr) ? "操作失败！请刷新"
								: resultStr, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 调起支付宝支付功能
	 */
	public void alipay() {
		// Joins the server's orderInfo with "&sign=" and the signature. payV2 blocks, so it runs
		// on its own thread and the result map returns through SDK_PAY_FLAG.
		final String payInfo = orderInfo + "&sign=" + sign;
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(ShopXfjCarActivity.this);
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
	 * 调起微信支付
	 */
	private void sendPayReq() {
		// payReq must already be set, which GetPrepayIdTask.onPostExecute does just before it
		// calls this method.
		msgApi.sendReq(payReq);
	}

	/**
	 * Shows a non-cancelable reward dialog with the rebate. Each of its three actions dismisses
	 * it, opens the next screen and then finishes all activities through AppManager.
	 */
	private void oncreatPop() {
		final Dialog dialog = new Dialog(this, R.style.AnimBottom);
		View view1 = LayoutInflater.from(this).inflate(R.layout.hongbox_item,
				null);
		TextView tvmoney = (TextView) view1.findViewById(R.id.tvmoney);
		if (!Stringutil.isEmptyString(mc_real_rebate)) {
			tvmoney.setText(mc_real_rebate);
		}
		Button backhome = (Button) view1.findViewById(R.id.backhomebtn);
		Button chorder = (Button) view1.findViewById(R.id.chorderbtn);
		backhome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(ShopXfjCarActivity.this,
						MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				MainActivity.shop_home.setChecked(true);
				AppManager.getAppManager().finishAllActivity();
			}
		});
		chorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(ShopXfjCarActivity.this,
						MyWyOrderDetail.class);
				intent.putExtra("orderno", orderno);
				startActivity(intent);
				AppManager.getAppManager().finishAllActivity();
			}
		});
		TextView tvgotoxfl = (TextView) view1.findViewById(R.id.tvgotoxfl);
		// The link to XfjActivity is visible only when the rebate text contains "500".
		if (mc_real_rebate.contains("500")) {
			tvgotoxfl.setVisibility(View.VISIBLE);
		} else {
			tvgotoxfl.setVisibility(View.GONE);
		}
		tvgotoxfl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(ShopXfjCarActivity.this,
						XfjActivity.class);
				startActivity(intent);
				AppManager.getAppManager().finishAllActivity();
			}
		});
		dialog.setContentView(view1);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 请求发送短信验证码
	 */
	public void sendmsg() {
		// Any exception from the request posts 4101, which resets the code button and shows the
		// error.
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

	private void SendSms() throws Exception {
		Map<String, String> map = new HashMap<>();
		map.put("uname", userphone);
		JSONObject obj = HttpUtil.Post("verifyBFAppRegCode.do", map);
		String returncode = obj.getString("returncode");
		resultStr = obj.getString("returnmsg");
		if (returncode.equals("00")) {
			// The server message is toasted on the UI thread before 4100 starts the on-screen
			// countdown.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToast(ShopXfjCarActivity.this,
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
	 * Starts a 90-second countdown: the first tick runs after one second, then one every second
	 * until the 4100 handler cancels the timer at zero.
	 */
	public void delay() {
		time = 90;
		timer = new Timer();
		getcode.setEnabled(false);
		getcode.setBackground(getResources().getDrawable(
				R.drawable.roundbuttonno));
		TimerTask bctimerTask = new TimerTask() {
			@Override
			public void run() {
				myhandler.sendEmptyMessage(4100);
				time--;
			}
		};
		timer.schedule(bctimerTask, 1000, 1000);
	}

	/**
	 * 添加黑色半透明背景
	 */
	public void backgroundAlpha(float bgAlpha) {
		// 0.5 dims the activity window behind the SMS popup, and its dismiss listener sets the
		// alpha back to 1.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Each showing starts with an empty digit list and an empty smscode, so digits from an earlier
	 * attempt are not carried over.
	 */
	private void oncreatSmsPop() {
		mList = new ArrayList<>();
		mList.clear();
		smscode = "";
		View view = LayoutInflater.from(ShopXfjCarActivity.this).inflate(
				R.layout.sms_pop, null);
		IniPopView(view);
		// 创建PopupWindow对象，指定宽度和高度
		popupWindow = new PopupWindow(view, -1, -2);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		// 设置按钮可点击
		popupWindow.setFocusable(false);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(false);

		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		backgroundAlpha(0.5f); // 设置话半透明
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

		// Returning true for ACTION_OUTSIDE consumes touches outside the popup, so they do not
		// close it.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					return true;
				}
				return false;
			}
		});
		// 80 equals Gravity.BOTTOM, so the popup sits at the bottom of the screen.
		popupWindow.showAtLocation(oderpay, 80, 0, 0);
	}

	private void IniPopView(View view) {
		tverror = (TextView) view.findViewById(R.id.tverror);
		getcode = (TextView) view.findViewById(R.id.getcode);
		getcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any running countdown is cancelled first so that only one timer posts 4100
				// ticks.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.oderpay:
			// When islogin is -1 the user is sent to CheckLoginActivity instead of submitting the
			// order.
			if (islogin == -1) {
				Intent loginintent = new Intent(this, CheckLoginActivity.class);
				startActivity(loginintent);
			} else {
				submitOrderThread();
			}
			break;
		case R.id.back_btn2:
			this.finish();
			break;
		case R.id.lay1:
			paytype = 1;
			choosePayType(paytype);
			break;
		case R.id.lay2:
			// WeChat is selected only if the client is installed; otherwise paytype keeps its
			// previous value.
			if (msgApi.isWXAppInstalled()) {
				paytype = 2;
				choosePayType(paytype);
			} else {
				ToastUtil.showToast(ShopXfjCarActivity.this, "您还未安装微信客户端！");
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
		case R.id.smscanlbtn:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.pay_keyboard_one:
			// Each digit key appends only while fewer than four digits are held, so keys pressed
			// after the fourth are ignored.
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
			// The delete key clears every entered digit at once, not just the last one.
			mList.clear();
			smscode = "";
			updateUi();
			break;
		}
	}

	/**
	 * Copies mList into the four boxes. On the fourth digit it joins them into smscode and
	 * submits, for example keys 1, 2, 3, 4 give "1234".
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
		if (mList.size() >= 4) {
			for (int j = 0; j < mList.size(); j++) {
				smscode += mList.get(j);
			}
			submitOrderThread();
		}
	}

	/**
	 * Builds a new adapter over cPinfos each time and refreshes the total from shopcarAmtSum, so
	 * it must run on the UI thread.
	 */
	private void IntiData() {
		ComAdapter<CPinfo> adapter = new ComAdapter<CPinfo>(cPinfos,
				R.layout.sublvforcar_item) {
			@Override
			public void bindView(ComAdapter.ViewHolder holder, CPinfo obj) {
				holder.setText(R.id.goodname, obj.GoodsName);
				holder.setText(R.id.goodgg, obj.p_standard);
				holder.setText(R.id.goodprice, "￥ " + obj.GoodsPrice);
				holder.setText(R.id.goodnum, "X " + obj.buy_num);
				holder.setURLImageResource(R.id.goodimg, obj.smallimg);
			}
		};
		lvlist.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		goods_price.setText("￥" + shopcarAmtSum);
	}

	/**
	 * Returns a fixed RSA sign_type string.
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Turns the decrypted WeChat order fields into a PayReq without any network call. A progress
	 * dialog is shown in onPreExecute, and onPostExecute closes it and sends the request.
	 */
	private class GetPrepayIdTask extends AsyncTask<Void, Void, PayReq> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(ShopXfjCarActivity.this,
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
			req.appId = wxinfo.optString("appid");
			req.nonceStr = wxinfo.optString("nonce_str");
			// The WeChat SDK's app payment expects the fixed package value "Sign=WXPay"; every
			// other field is copied from wxinfo.
			req.packageValue = "Sign=WXPay";
			req.partnerId = wxinfo.optString("mch_id");// 商户号
			req.prepayId = wxinfo.optString("prepay_id");
			req.sign = wxinfo.optString("sign");
			req.timeStamp = wxinfo.optString("timestamp");
			return req;
		}
	}

}
