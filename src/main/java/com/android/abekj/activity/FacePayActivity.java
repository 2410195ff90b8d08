/*
 * Lets a logged-in user pay a merchant a property fee: the user enters the amount, building, unit
 * and room, picks how many years to pay, and picks Alipay (1), WeChat (2) or account balance (6).
 * Network calls run on worker threads and report back to myhandler with integer message codes; the
 * handler updates the views on the main thread. An order is sent as Des3-encrypted JSON keyed by a
 * device UUID, and the reply's resData is decrypted with the same key to start the chosen payment
 * channel. Balance payments first open a popup with a four-digit SMS-code keypad, which submits
 * the order by itself once full. After payment succeeds, a dialog shows the rebate and leads
 * either home or to the order detail.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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

public class FacePayActivity extends BaseActivity implements OnClickListener {
	private Button oderpay;// 下单支付
	private Button smscanlbtn;
	private Button backBtn;
	private RelativeLayout lay1;
	private RelativeLayout lay2;
	private RelativeLayout lay4;
	private LinearLayout choselay1;
	private LinearLayout choselay2;
	private LinearLayout choselay3;
	private ClearEditText paymoney;

	private ImageView img01;
	private ImageView img02;
	private ImageView img04;
	/**
	 * These static order fields are filled by submitOrder when the server accepts an order, read
	 * by the handler and the success dialog, and cleared in onDestroy.
	 */
	public static String mc_real_rebate;
	public static String orderno;
	public static String shopcarAmtSum;// 实际付款
	public static String ordertype;
	/**
	 * Payment channel code. It is sent as pay_way and selects the branch taken on message 4105; 1
	 * is Alipay, 2 WeChat, 6 balance.
	 */
	private int paytype = 2;// 支付类型1支付宝；2微支付；3银联；6余额
	/**
	 * Set in onCreate, so it holds the most recently created instance.
	 */
	public static FacePayActivity instance;
	private JSONObject wxinfo;
	private String orderInfo;
	private String sign;
	private String resultStr;

	private TextView tverror;
	/**
	 * Digits typed on the popup keypad. Each digit key adds one only while the list has fewer than
	 * four.
	 */
	private ArrayList<String> mList;
	/**
	 * Built from mList once four digits are in, and sent as verifyCode. It is reset to an empty
	 * string when the popup opens and on delete.
	 */
	private String smscode;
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
	private TextView sms_box1;
	private TextView sms_box2;
	private TextView sms_box3;
	private TextView sms_box4;
	private TextView tv5;
	private PopupWindow popupWindow;
	/**
	 * The timer posts message 4100 each second while time counts down from 90, which drives the
	 * resend label on getcode.
	 */
	private Timer timer;
	private int time;
	private ImInfo imInfo;
	

	private ImageView one;
	private ImageView two;
	private ImageView three;
	private EditText ed_user_d;
	private EditText ed_user_dy;
	private EditText ed_user_s;
	private TextView tvmcname;
	private TextView getcode;
	/**
	 * Number of years to pay, 1 to 3. -1 means no choice yet, and the pay button refuses to submit
	 * until one is made.
	 */
	private int payyear=-1;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears the shared statics so a later instance does not show this order's rebate or
		// number.
		mc_real_rebate = "";
		shopcarAmtSum = "";
		orderno = "";
		ordertype = "";

	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.face_main);
		initBarUtils.setWindowImmersiveState(this);
		AppManager.getAppManager().addActivity(this);
		// This API object is later used to check that the WeChat client is installed and to send
		// the payment request.
		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		initViews();
		instance = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the balance is fetched again after returning from login or
		// payment; it is skipped while islogin is -1.
		tvmcname.setText("付款给"+mc_name);
		if (islogin != -1) {
			getblandata();
		}
	}

	

	/**
	 * Created on the main thread, so every message runs there. Each message first stops the
	 * progress dialog, so any reply or failure from a worker thread also ends the spinner.
	 */
	final Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ShowDialog.stopProgressDialog();
			switch (msg.what) {
			case SDK_CHECK_FLAG:
				Toast.makeText(FacePayActivity.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case SDK_PAY_FLAG: {
				// msg.obj is the result map that alipay() got from PayTask.payV2.
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultInfo, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							oncreatPop();
						}
					}, 400);
				} else if (TextUtils.equals(resultInfo, "6001")) {
					// 6001 用户取消支付
					ShowAlter("提示", "您取消了支付宝支付", "", "确定", false, 0);
				} else {
					ShowAlter("提示", "支付宝支付失败", "", "确定", false, 0);
				}
				break;
			}

			// Posted by getmuinfo after imInfo is set. An empty balance is shown as ￥0.0.
			case 4097:// 余额查询成功
				if (Stringutil.isEmptyString(imInfo.balance)) {
					tv5.setText("￥0.0");
				} else {
					tv5.setText("￥" + imInfo.balance);
				}

				break;

			// General failure code. It shows the server's returnmsg if one was stored in
			// resultStr, otherwise a fallback text.
			case 36865: {
				ToastUtil.showToast(FacePayActivity.this,
						Stringutil.isEmptyString(resultStr) ? "操作失败！请刷新"
								: resultStr);
				break;
			}
			// Posted once by SendSms and then every second by the timer. The label shows the value
			// of time when the message is handled. When time reaches 0, the button is restored and
			// the timer cancelled, after about 90 ticks.
			case 4100:// 验证码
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
			// tverror lives in the SMS popup. sendmsg is only called after oncreatSmsPop has bound
			// it, either from the pay button or from getcode inside the popup.
			case 4101:// 验证码发送失败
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
			// Posted when submitOrder gets returncode "09". The dialog type 10 is the value
			// Ontrueclik handles by opening the login screen.
			case 4104:// 账号在其他设备登录
				ShowAlter("安全提示",
						"　　您的账号在其他设备上登录，如非本人操作请尽快退出并重新登录，请妥善保管短信验证码",
						"取消", "重新登录", true, 10);
				break;
				
				
			// Posted only after submitOrder stored the order fields and channel data. The SMS
			// popup exists only for balance payments. A paytype other than 1, 2 or 6 starts no
			// payment here.
			case 4105:// 下单成功，发起支付
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				if (paytype == 6) {
					// Balance payments open PaySucessActivity with request code 801; on RESULT_OK,
					// onActivityResult shows the success dialog.
					Intent intent = new Intent(FacePayActivity.this,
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

				break;
			default:
				break;
			}

		}
	};

	/**
	 * Starts the spinner and loads the balance on a worker thread; any exception ends in message
	 * 36865, which also stops the spinner.
	 */
	private void getblandata() {
		ShowDialog.startProgressDialog(FacePayActivity.this, "请稍后...");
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
	 * Runs on a worker thread. resultStr is stored before the code check so that message 36865 can
	 * show the server text. imInfo is written here and read by the handler only after 4097 is
	 * posted.
	 */
	public void getmuinfo() throws Exception {

		Map<String, String> params = new HashMap<String, String>();
		params.put("customer_id", userid);

		JSONObject jsonobject;
		jsonobject = HttpUtil.Post("getBFGPlatCustomerAccountBalanceXlsV2_2.do", params);
		String returncode = jsonobject.getString("returncode");
		resultStr = jsonobject.getString("returnmsg");
		if (returncode.equals("00")) {
			imInfo = new ImInfo(jsonobject);
			myhandler.sendEmptyMessage(4097);
		} else {
			myhandler.sendEmptyMessage(36865);
		}
	}

	/**
	 * Marks one of the three channel images and stores the code. Only 1, 2 and 6 are handled; any
	 * other value changes neither the images nor paytype.
	 */
	private void choosePayType(int type) {
		switch (type) {
		case 1:
			img01.setImageResource(R.drawable.adrsschoose);
			img02.setImageResource(R.drawable.adrsschoosefalse);
			img04.setImageResource(R.drawable.adrsschoosefalse);
			paytype = type;
			break;
		case 2:
			img01.setImageResource(R.drawable.adrsschoosefalse);
			img02.setImageResource(R.drawable.adrsschoose);
			img04.setImageResource(R.drawable.adrsschoosefalse);
			paytype = type;

			break;
		case 6:
			img01.setImageResource(R.drawable.adrsschoosefalse);
			img02.setImageResource(R.drawable.adrsschoosefalse);
			img04.setImageResource(R.drawable.adrsschoose);
			paytype = type;

			break;
		}
	}

	/**
	 * Only switches the images; onClick stores payyear itself before calling this.
	 */
	private void choosePayYear(int type) {
		switch (type) {
		case 1:
			one.setImageResource(R.drawable.adrsschoose);
			two.setImageResource(R.drawable.unadrsschoose);
			three.setImageResource(R.drawable.unadrsschoose);
			break;
		case 2:
			one.setImageResource(R.drawable.unadrsschoose);
			two.setImageResource(R.drawable.adrsschoose);
			three.setImageResource(R.drawable.unadrsschoose);

			break;
		case 3:
			one.setImageResource(R.drawable.unadrsschoose);
			two.setImageResource(R.drawable.unadrsschoose);
			three.setImageResource(R.drawable.adrsschoose);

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

		choselay1 = (LinearLayout) findViewById(R.id.choselay1);
		choselay2 = (LinearLayout) findViewById(R.id.choselay2);
		choselay3 = (LinearLayout) findViewById(R.id.choselay3);
		choselay1.setOnClickListener(this);
		choselay2.setOnClickListener(this);
		choselay3.setOnClickListener(this);
		one=(ImageView) findViewById(R.id.one);
		two=(ImageView) findViewById(R.id.two);
		three=(ImageView) findViewById(R.id.three);
		ed_user_d=(EditText) findViewById(R.id.ed_user_d);
		ed_user_dy=(EditText) findViewById(R.id.ed_user_dy);
		ed_user_s=(EditText) findViewById(R.id.ed_user_s);
		tv5=(TextView) findViewById(R.id.tv5);
		
		
		lay1.setOnClickListener(this);
		lay2.setOnClickListener(this);
		lay4.setOnClickListener(this);

		paymoney = (ClearEditText) findViewById(R.id.paymoney);
		oderpay = (Button) findViewById(R.id.oderpay);
		paymoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				if (temp.length() != 0) {
					oderpay.setBackgroundResource(R.drawable.btn_true_norads);
					oderpay.setEnabled(true);
					int posDot = temp.indexOf(".");

					// A leading dot, as in ".5", empties the field; that re-run of the watcher
					// sees empty text and disables the button.
					if (posDot == 0) {
						paymoney.setText("");
						return;
					}
					// 最多保留两位小数
					if (posDot > 0) {
						// Example: "12.345" has its dot at 2, and 6 - 2 - 1 = 3 decimals, so the
						// character at index 5 is deleted, leaving "12.34".
						if (temp.length() - posDot - 1 > 2) {
							s.delete(posDot + 3, posDot + 4);
						}
					}
				} else {
					oderpay.setBackgroundResource(R.drawable.btn_false_norads);
					oderpay.setEnabled(false);
				}
				// Amounts that parse to zero or less, such as "0.00", keep the button disabled.
				if (Stringutil.isEmptyString(paymoney.getText().toString())
						|| new BigDecimal(paymoney.getText().toString())
								.doubleValue() <= 0) {
					oderpay.setBackgroundResource(R.drawable.btn_false_norads);
					oderpay.setEnabled(false);
				} else {
					if (paytype == 6) {
						// With balance selected, an amount above the loaded balance disables the
						// button; if the balance is not loaded yet, it stays enabled.
						if (imInfo != null
								&& !Stringutil.isEmptyString(imInfo.balance)
								&& new BigDecimal(paymoney.getText()
										.toString()).floatValue() > new BigDecimal(
										imInfo.balance).floatValue()) {
							ToastUtil.showToast(FacePayActivity.this, "余额不足，请选择其他支付方式");
							oderpay.setBackgroundResource(R.drawable.btn_false_norads);
							oderpay.setEnabled(false);
						} else {
							oderpay.setBackgroundResource(R.drawable.btn_true_norads);
							oderpay.setEnabled(true);
						}
					} else {
						oderpay.setBackgroundResource(R.drawable.btn_true_norads);
						oderpay.setEnabled(true);
					}

				}

			}

		});

		backBtn = (Button) findViewById(R.id.back_btn2);
		backBtn.setOnClickListener(this);
		oderpay.setOnClickListener(this);

	}

	/**
	 * Called directly by the pay button for Alipay and WeChat, and by updateUi after the fourth
	 * SMS digit for balance. Any exception is reported as 36865.
	 */
	private void submitOrderThread() {
		ShowDialog.startProgressDialog(FacePayActivity.this, "正在提交订单，请稍后...");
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
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("customer_id", userid);
		jsonObject.put("mc_id", mc_id);
		jsonObject.put("customer_name", username);
		jsonObject.put("customer_tel", userphone);
		// Example: building "3", unit "2", room "501" and payyear 1 give "3栋2单元501室-1年物业费".
		jsonObject.put("order_require", ed_user_d.getText().toString()+"栋"+ed_user_dy.getText().toString()+"单元"+
				ed_user_s.getText().toString()+"室-"+payyear+"年物业费");
		jsonObject.put("order_describe",useradrss);
		jsonObject.put("verifyCode", smscode);
		jsonObject.put("order_pay", paymoney.getText().toString().trim());
		jsonObject.put("pay_way", String.valueOf(paytype));

		Map<String, String> param = new HashMap<String, String>();
		// The same key encrypts the request here and decrypts resData below. Only checkValue and
		// customer_id are sent to the server.
		String key = CommentUtil.getUUID(this);
		String checkValue = Des3.encode(jsonObject.toString(), key);// 加密

		param.put("checkValue", checkValue);
		param.put("customer_id", userid);

		JSONObject jsonobject = HttpUtil
				.Post("addBFGSafeMcOrderNoProductWyXlsV2.do", param);
		String resultsString = jsonobject.getString("returncode");
		resultStr = jsonobject.getString("returnmsg");
		// On "00", the amount, rebate, order number and trade kind are stored before 4105 is
		// posted, because the handler and the success dialog read them.
		if (resultsString.equals("00")) {

			shopcarAmtSum = paymoney.getText().toString().trim();
			mc_real_rebate = jsonobject.optString("mc_real_rebate");

			orderno = jsonobject.optString("order_no");
			ordertype = jsonobject.optString("trade_kind");

			JSONObject resobject = new JSONObject(Des3.decodehex(
					jsonobject.optString("resData"), key));
			// Alipay needs the signed orderInfo and sign; WeChat keeps the whole decrypted object,
			// which GetPrepayIdTask reads.
			if (paytype == 1) {
				sign = resobject.optString("sign");
				orderInfo = resobject.optString("orderInfo");
			}

			if (paytype == 2) {
				wxinfo = resobject;

			}
			myhandler.sendEmptyMessage(4105);
		} else if (resultsString.equals("09")) {
			myhandler.sendEmptyMessage(4104);
		} else {
			myhandler.sendEmptyMessage(36865);
		}

	}

	@Override
	public void Ontrueclik(int type) {
		super.Ontrueclik(type);
		if (type == 10) {
			// 跳转登录
			Intent intent = new Intent(FacePayActivity.this,
					CheckLoginActivity.class);
			startActivity(intent);

		}
	}

	// ////////////////////////////////////微信
	private IWXAPI msgApi;
	private PayReq payReq;

	private void weixpay() {
		new GetPrepayIdTask().execute(new Void[0]);
	}

	/**
	 * Builds the WeChat PayReq from the fields in wxinfo that submitOrder stored. It shows a
	 * progress dialog until onPostExecute dismisses it and sends the request.
	 */
	private class GetPrepayIdTask extends AsyncTask<Void, Void, PayReq> {

		private ProgressDialog dialog;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(FacePayActivity.this,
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
		protected PayReq doInBackground(Void... params) {
			PayReq req = new PayReq();
			req.appId = wxinfo.optString("appid");
			req.nonceStr = wxinfo.optString("nonce_str");
			// A fixed package value; the other fields are copied from the server reply.
			req.packageValue = "Sign=WXPay";
			req.partnerId = wxinfo.optString("mch_id");
			req.prepayId = wxinfo.optString("prepay_id");
			req.sign = wxinfo.optString("sign");
			req.timeStamp = wxinfo.optString("timestamp");

			return req;

		}
	}

	/**
	 * Hands the request to the WeChat client through the API registered in onCreate.
	 */
	private void sendPayReq() {

		msgApi.sendReq(payReq);
	}

	// ////////////////////////////////////////支付宝

	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Message codes for myhandler that stay clear of the 4097-range codes used elsewhere.
	 */
	private static final int SDK_CHECK_FLAG = 2;

	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * 支付宝支付业务
	 * 
	 */
	public void alipay() {
		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo + "&sign=" + sign;

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(FacePayActivity.this);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(payInfo, true);

				// The result map is passed to myhandler, which reads its resultStatus on the main
				// thread.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				myhandler.sendMessage(msg);
			}
		};

		// 在子线程中调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 801 is the request code used for PaySucessActivity in the 4105 branch; only RESULT_OK
		// shows the dialog.
		if (requestCode == 801) {
			if (RESULT_OK == resultCode) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						oncreatPop();
					}
				}, 400);
			}
		}

	}

	/**
	 * Success dialog; it cannot be cancelled, so the user must pick one of its two buttons. Both
	 * buttons start the next screen and then call finishAllActivity.
	 */
	private void oncreatPop() {

		final Dialog dialog = new Dialog(this, R.style.AnimBottom);
		View parent = LayoutInflater.from(this).inflate(R.layout.hongbox_item,
				null);
		TextView tvmoney = (TextView) parent.findViewById(R.id.tvmoney);
		// If the rebate is empty, the layout's default text for tvmoney stays.
		if (!Stringutil.isEmptyString(mc_real_rebate)) {
			tvmoney.setText(mc_real_rebate);
		}
		final Button backhomebtn = (Button) parent
				.findViewById(R.id.backhomebtn);
		final Button chorderbtn = (Button) parent.findViewById(R.id.chorderbtn);

		dialog.setContentView(parent);
		dialog.setCancelable(false);
		dialog.show();

		backhomebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent intent = new Intent(FacePayActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				// Switches MainActivity to its shop home tab, using the static shop_home field.
				MainActivity.shop_home.setChecked(true);
				AppManager.getAppManager().finishAllActivity();

			}
		});
		chorderbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent intent = new Intent(FacePayActivity.this, MyWyOrderDetail.class);
				intent.putExtra("orderno", orderno);
				startActivity(intent);
				AppManager.getAppManager().finishAllActivity();
			}
		});
	}

	/**
	 * Any exception is reported as 4101, which resets the code button and shows the error in the
	 * popup.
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
	 * Requests an SMS code for userphone. On success, the server message is toasted and one 4100
	 * updates the label right away; otherwise 4101 is posted.
	 */
	private void SendSms() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uname", userphone);

		JSONObject jsonobject;
		jsonobject = HttpUtil.Post("verifyBFAppRegCode.do", params);
		String returncode = jsonobject.getString("returncode");
		resultStr = jsonobject.getString("returnmsg");
		if (returncode.equals("00")) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToast(FacePayActivity.this,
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
	 * Replaces timer without cancelling the old one, so both callers cancel it first. Ticks start
	 * after one second and post 4100 before decrementing time.
	 */
	public void delay() {
		time = 90;
		timer = new Timer();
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
	 * Dims the whole activity window: 0.5 while the SMS popup is open, and back to 1 on dismiss.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	private void oncreatSmsPop() {
		// Starts each popup with no digits and an empty code, so an earlier attempt does not carry
		// over.
		mList = new ArrayList<String>();
		mList.clear();
		smscode = "";
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.sms_pop, null);
		IniPopView(contentView);

		popupWindow = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		popupWindow.setAnimationStyle(R.style.AnimBottom);
		// Not focusable and with touches outside swallowed, so the popup closes only on its cancel
		// button or when message 4105 dismisses it.
		popupWindow.setFocusable(false);

		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(false);

		ColorDrawable dw = new ColorDrawable(0x0000000);
		// 设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(dw);
		backgroundAlpha(0.5f);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for ACTION_OUTSIDE consumes taps outside the popup instead of
				// dismissing it.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					return true;
				}
				return false;
			}
		});

		popupWindow.showAtLocation(oderpay, Gravity.BOTTOM, 0, 0);

	}

	/**
	 * Binds the views inside the popup and routes the keypad and cancel button to this activity's
	 * onClick. getcode cancels the running countdown before restarting it and requesting a new
	 * code.
	 */
	private void IniPopView(View view) {

		tverror = (TextView) view.findViewById(R.id.tverror);
		getcode = (TextView) view.findViewById(R.id.getcode);
		getcode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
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
		// payyear is stored here; choosePayYear only updates the images.
		case R.id.choselay1:
			payyear=1;
			choosePayYear(1);
			break;
		case R.id.choselay2:
			payyear=2;
			choosePayYear(2);
			break;
		case R.id.choselay3:
			payyear=3;
			choosePayYear(3);
			break;

		case R.id.lay1:// 支付宝支付
			paytype = 1;
			choosePayType(1);
			break;
		case R.id.lay2:// 微信支付
			// WeChat can only be picked when the client is installed; otherwise paytype keeps its
			// last value.
			boolean isPaySupported = msgApi.isWXAppInstalled();
			if (isPaySupported) {
				paytype = 2;
				choosePayType(2);
			}else{
				ToastUtil.showToast(FacePayActivity.this, "您还未安装微信客户端！");
			}
			break;
		case R.id.lay3:// 银联支付
			paytype = 3;
			choosePayType(3);
			break;
		case R.id.lay4:// 余额支付
			paytype = 6;
			choosePayType(6);
			break;

		case R.id.oderpay:
			// islogin -1 means not logged in; login is opened instead of paying.
			if (islogin == -1) {
				Intent intent = new Intent(FacePayActivity.this,
						CheckLoginActivity.class);
				startActivity(intent);
			} else {
				// Balance payments with full house info and a chosen year open the SMS popup,
				// restart the countdown and request a code; the order is submitted later from
				// updateUi. Every other case is validated house info first, then year, and then
				// submitted directly.
				if (paytype == 6
						&& !Stringutil.isEmptyString(ed_user_d.getText().toString())
						&& !Stringutil.isEmptyString(ed_user_dy.getText().toString())
						&& !Stringutil.isEmptyString(ed_user_s.getText().toString())
						&& payyear != -1) {
					if (timer != null) {
						timer.cancel();
					}
					oncreatSmsPop();
					delay();
					sendmsg();
					
				}else{
					if(Stringutil.isEmptyString(ed_user_d.getText().toString())
							||Stringutil.isEmptyString(ed_user_dy.getText().toString())
							||Stringutil.isEmptyString(ed_user_s.getText().toString())){
						ToastUtil.showToast(FacePayActivity.this, "请输入完整的房屋信息");
					}else{
						if(payyear==-1){
							ToastUtil.showToast(FacePayActivity.this, "请选择物业费年限");
						}else{
							submitOrderThread();

						}
					}
				}
			}
			break;

		case R.id.back_btn2:
			finish();
			break;
		case R.id.smscanlbtn:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.pay_keyboard_one:
			// Presses after the fourth digit are ignored until delete clears the list.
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
			// Delete clears every digit and the built code, not only the last digit.
			mList.clear();
			smscode = "";
			updateUi();
			break;
		default:
			break;
		}

		// After every click, the pay button state is worked out again. For example, switching to
		// balance with an amount above the loaded balance disables it.
		if (Stringutil.isEmptyString(paymoney.getText().toString())) {
			oderpay.setBackgroundResource(R.drawable.btn_false_norads);
			oderpay.setEnabled(false);
		} else {
			if (paytype == 6) {
				if (imInfo != null
						&& !Stringutil.isEmptyString(imInfo.balance)
						&& new BigDecimal(paymoney.getText().toString())
								.floatValue() > new BigDecimal(imInfo.balance)
								.floatValue()) {
					ToastUtil.showToast(FacePayActivity.this, "余额不足，请选择其他支付方式");
					oderpay.setBackgroundResource(R.drawable.btn_false_norads);
					oderpay.setEnabled(false);
				}else{
					oderpay.setBackgroundResource(R.drawable.btn_true_norads);
					oderpay.setEnabled(true);
				}
			
			}else{
				oderpay.setBackgroundResource(R.drawable.btn_true_norads);
				oderpay.setEnabled(true);
			}
		}

	}

	/**
	 * Fills the four code boxes from mList in order. Once four digits are in, it appends them to
	 * smscode, which is empty after opening or delete, and submits the order. Example: keys 1, 2,
	 * 3, 4 give "1234".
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
			for (int i = 0; i < mList.size(); i++) {
				smscode = smscode + mList.get(i);
			}
			submitOrderThread();
		}

	}
}
