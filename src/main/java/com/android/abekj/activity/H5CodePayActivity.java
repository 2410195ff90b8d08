/*
 * Pays for the order given by the "torderid" extra: it loads product and deposit data, works out
 * the amount still to pay, submits the order and hands off to Alipay or WeChat Pay. onCreate
 * registers the WeChat API, selects WeChat by default and, when online, fetches product info on a
 * worker thread. Message 8193 then calls IntiData, which fills the views and sets the static
 * amount fields. The pay button runs submitOrder off the main thread; on success, message 4105
 * starts the SDK flow for the chosen paytype. Alipay results return to the same handler, and a
 * success opens PayH5SucessActivity with the amount and order number.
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
import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.Des3;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.PayResult;
import com.android.hmkj.util.Pref_Utils;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class H5CodePayActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView img01, img02;
	// 返回按钮
	private Button backBtn;
	private Button oderpay;
	private RelativeLayout lay1, lay2;

	// 支付标记
	private int paytype = 2;
	private String torderid;
	/**
	 * These amount and order fields are static, so they are shared by every instance and outlive
	 * the activity until cleared or overwritten.
	 */
	public static String shopcarAmtSum;
	public static String order_real_pay;
	public static String dk_real_money;
	public static String mc_real_rebate;
	public static String orderno;
	private CPinfo cPinfo;

	private TextView tvleftdkm;
	private TextView tvdkm;
	private ImageView goodimg;
	private TextView gooddes;
	private TextView goodprice;
	private TextView goodname;
	private TextView goods_price;
	private IWXAPI msgApi;
	private JSONObject wxinfo;
	private PayReq payReq;
	private String sign;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared values so a later payment screen does not start with this order's
		// numbers; dk_real_money is instead reset each time IntiData runs.
		mc_real_rebate = "";
		shopcarAmtSum = "";
		order_real_pay = "";
		orderno = "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.h5pay_main);
		initBarUtils.setWindowImmersiveState(this);
		AppManager.getAppManager().addActivity(this);
		// The API object is created without an app id and then registered with one.
		msgApi = WXAPIFactory.createWXAPI(H5CodePayActivity.this, null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		torderid = getIntent().getStringExtra("torderid");
		initViews();
		// Draws the default WeChat choice before any tap.
		choosePayType(paytype);
		// Offline, nothing is fetched, so cPinfo and the amount fields stay unset.
		if (CommentUtil.isNetworkConnected(this)) {
			GetGoodThread();
		}

	}

	/**
	 * Cases 1 and 2 mark one of the two option images as chosen; 3 and 6 clear both. Any other
	 * value leaves the images and paytype unchanged.
	 */
	private void choosePayType(int type) {
		switch (type) {
		case 1:
			img01.setImageResource(R.drawable.adrsschoose);
			img02.setImageResource(R.drawable.adrsschoosefalse);
			paytype = type;
			break;
		case 2:
			img01.setImageResource(R.drawable.adrsschoosefalse);
			img02.setImageResource(R.drawable.adrsschoose);
			paytype = type;
			break;
		case 3:
			img01.setImageResource(R.drawable.adrsschoosefalse);
			img02.setImageResource(R.drawable.adrsschoosefalse);
			paytype = type;
			break;
		case 6:
			img01.setImageResource(R.drawable.adrsschoosefalse);
			img02.setImageResource(R.drawable.adrsschoosefalse);
			paytype = type;
			break;
		}
	}

	private void initViews() {
		lay1 = (RelativeLayout) findViewById(R.id.lay1);
		lay2 = (RelativeLayout) findViewById(R.id.lay2);
		lay1.setOnClickListener(this);
		lay2.setOnClickListener(this);
		img01 = (ImageView) findViewById(R.id.img01);
		img02 = (ImageView) findViewById(R.id.img02);
		tvleftdkm = (TextView) findViewById(R.id.tvleftdkm);
		tvdkm = (TextView) findViewById(R.id.tvdkm);
		goodimg = (ImageView) findViewById(R.id.goodimg);
		gooddes = (TextView) findViewById(R.id.gooddes);
		goodprice = (TextView) findViewById(R.id.goodprice);
		goodname = (TextView) findViewById(R.id.goodname);
		backBtn = (Button) findViewById(R.id.back_btn2);
		backBtn.setOnClickListener(this);
		goods_price = (TextView) findViewById(R.id.goods_price);
		oderpay = (Button) findViewById(R.id.oderpay);
		oderpay.setOnClickListener(this);
	}

	private void submitOrderThread() {
		ShowDialog.startProgressDialog(this, "正在提交订单，请稍后...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					submitOrder();
				} catch (Exception e) {
					// The failure message also sets isonclick back to true, so an Alipay submit
					// can be tried again.
					myhandler.sendEmptyMessage(36865);
				}
			}
		}).start();
	}

	@Override
	public void Ontrueclik(int Code) {
		// Code 10 comes from the re-login dialog shown for message 4104, and confirming it opens
		// CheckLoginActivity.
		super.Ontrueclik(Code);
		isonclick = true;
		switch (Code) {
		case 10:
			startActivity(new Intent(H5CodePayActivity.this, CheckLoginActivity.class));
			break;
		}
	}

	/**
	 * Sends the amounts that IntiData put in the static fields, so it depends on product info
	 * having loaded first.
	 */
	private void submitOrder() throws Exception {
		JSONObject rawParams = new JSONObject();
		rawParams.put("customer_id", userid);
		rawParams.put("torderid", torderid);
		rawParams.put("order_pay", shopcarAmtSum);
		rawParams.put("order_real_pay", order_real_pay);
		rawParams.put("deposit_amt", dk_real_money);
		rawParams.put("pay_way", String.valueOf(paytype));
		CLog.e("rawParams", rawParams.toString());
		Map<String, String> map = new HashMap<String, String>();
		map.put("checkValue",
				Des3.encode(rawParams.toString(), CommentUtil.getUUID(this)));
		map.put("customer_id", userid);

		JSONObject object = HttpUtil.Post("addBFGSafeMcOrderXlsV2.do", map);
		String Code = object.getString("returncode");
		// resultStr is kept for the toast shown by the failure message.
		resultStr = object.getString("returnmsg");
		if (Code.equals("00")) {
			mc_real_rebate = object.optString("mc_real_rebate");
			orderno = object.optString("order_no");
			JSONObject jobj = new JSONObject(Des3.decodehex(
					object.optString("resData"), CommentUtil.getUUID(this)));
			// Alipay needs only sign and orderInfo for alipay(); WeChat keeps the whole decoded
			// object for GetPrepayIdTask.
			if (paytype == 1) {
				sign = jobj.optString("sign");
				orderInfo = jobj.optString("orderInfo");
			}
			if (paytype == 2) {
				wxinfo = jobj;
			}
			myhandler.sendEmptyMessage(4105);
		} else if (Code.equals("09")) {
			myhandler.sendEmptyMessage(4104);
		} else {
			myhandler.sendEmptyMessage(36865);
		}

	}

	private String orderInfo;
	private String resultStr;
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	private void weixpay() {
		new GetPrepayIdTask().execute();
	}

	private void sendPayReq() {
		msgApi.sendReq(payReq);
	}

	public void alipay() {
		// For example, orderInfo "a=1" and sign "xyz" give "a=1&sign=xyz".
		final String payInfo = orderInfo + "&sign=" + sign;

	        Runnable payRunnable = new Runnable() {

	            @Override
	            public void run() {
	                PayTask alipay = new PayTask(H5CodePayActivity.this);
	                // payV2 blocks until the Alipay flow ends, so it runs on its own thread and
	                // sends the result map back to the handler.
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


	final Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			// Called for every message, including SDK results where no dialog of this class was
			// started.
			ShowDialog.stopProgressDialog();
			switch (msg.what) {
			case SDK_PAY_FLAG:
			{
	                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
	                String resultInfo = payResult.getResultStatus();
	                // 判断resultStatus 为9000则代表支付成功
	                if (TextUtils.equals(resultInfo, "9000")) {
	                	Intent intent = new Intent(H5CodePayActivity.this,
								PayH5SucessActivity.class);
						intent.putExtra(
								"paymoney", order_real_pay);
						intent.putExtra(
								"orderno", orderno);
						startActivity(intent);

	                } else {
	                    // 判断resultStatus 为非9000则代表可能支付失败
	                    if (TextUtils.equals(resultInfo, "6001")) {
	                    	// 6001 gets its own cancellation notice; every other non-9000 status
	                    	// shows the generic failure alert.
	                    	ShowAlter("提示", "您取消支付宝支付", "",
									"确定", false, 0);
	                    	
	                    } else {
	                    	ShowAlter("提示", "支付宝支付失败", "",
									"确定", false, 0);
	                    }
	                }
	            }
	            break;
			
			case SDK_CHECK_FLAG:
				Toast.makeText(H5CodePayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
                .show();
	            break;

			case 36865:
				// Re-enables the Alipay submit that onClick disabled.
				isonclick = true;
				Toast.makeText(H5CodePayActivity.this, Stringutil
						.isEmptyString(resultStr) ? "操作失败！请刷新" : resultStr, 0).show();
				break;
			case 4105:
				// Types 3 and 6 match neither branch, so a successful submit then starts no
				// payment.
				if (paytype == 1) {
					alipay();
				}
				if (paytype == 2) {
					weixpay();
				}
				break;
			case 8193:
				IntiData();
				break;
			case 4104:
				ShowAlter("安全提示",
						"　　您的账号在其他设备上登录，如非本人操作请尽快退出并重新登录，请妥善保管短信验证码", "取消",
						"重新登录", true, 10);
				break;
			}
		}
	};

	/**
	 * Guards only Alipay submits: a tap sets it false, and only the failure message or the
	 * re-login confirm set it back. After a successful submit, later Alipay taps on this screen do
	 * nothing.
	 */
	boolean isonclick = true;

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_btn2:
			finish();
			break;
		case R.id.lay1:
			paytype = 1;
			choosePayType(paytype);
			break;
		case R.id.lay2:
			// WeChat can be selected only when its app is installed; otherwise paytype keeps its
			// previous value.
			if (msgApi.isWXAppInstalled()) {
				paytype = 2;
				choosePayType(paytype);
			} else {
				ToastUtil.showToast(this,"您还未安装微信客户端！");
			}
			break;
		case R.id.oderpay:
			if (paytype == 1) {
				if (isonclick) {
					isonclick = false;
					submitOrderThread();
				}
			} else {
				// WeChat taps are not debounced, so each one starts a new submission.
				submitOrderThread();
			}

			break;
		}
	}

	private void GetGoodThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					GetGood();
				} catch (Exception e) {
					myhandler.sendEmptyMessage(36865);
				}
			}
		}).start();
	}

	public void GetGood() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_id", userid);
		map.put("torderid", torderid);
		JSONObject object = HttpUtil.Post("getBFGXlsProductInfoByH5V2.do", map);
		String Code = object.getString("returncode");
		resultStr = object.getString("returnmsg");
		if (Code.equals("00")) {
			JSONObject JSonObject = object.optJSONObject("resData");
			cPinfo = new CPinfo(JSonObject);
			// The order id is saved under "orderid" only when non-empty.
			if (!Stringutil.isEmptyString(torderid)) {
				Pref_Utils.putString(this, "orderid", torderid);
			}
			myhandler.sendEmptyMessage(8193);
		} else {
			myhandler.sendEmptyMessage(36865);
		}
	}

	/**
	 * Deducts the smaller of deposit_balance and deposit_amt from the price. With price 100,
	 * balance 30 and amt 50, 30 is deducted and 70 is paid, and "0" is stored. With balance 80 and
	 * amt 50, 50 is deducted and 50 is paid, and "1" is stored. The comparison uses doubles, but
	 * the subtraction is exact BigDecimal arithmetic on the strings.
	 */
	private void IntiData() {
		if (cPinfo != null) {
			SpaceApplication.imageLoader.displayImage(
					cPinfo.bigimg, goodimg,
					OptionUtil.delftoption(R.drawable.goodzwicon),
					OptionUtil.animateFirstListener);
			goodname.setText(cPinfo.GoodsName);
			gooddes.setText(cPinfo.GoodDesc);
			goodprice.setText("￥ " + cPinfo.GoodsMPrice);
		}
		shopcarAmtSum = cPinfo.GoodsMPrice;

		if (!Stringutil.isEmptyString(cPinfo.deposit_balance)
				&& !Stringutil.isEmptyString(cPinfo.deposit_amt)) {
			if (new BigDecimal(cPinfo.deposit_balance).doubleValue() <= new BigDecimal(
					cPinfo.deposit_amt).doubleValue()) {
				tvleftdkm.setText(cPinfo.deposit_balance + "元");
				tvdkm.setText("-" + cPinfo.deposit_balance);
				goods_price.setText("￥"
						+ new BigDecimal(shopcarAmtSum).subtract(
								new BigDecimal(cPinfo.deposit_balance))
								.toString());
				order_real_pay = new BigDecimal(shopcarAmtSum).subtract(
						new BigDecimal(cPinfo.deposit_balance)).toString();
				dk_real_money = cPinfo.deposit_balance;
				editor.putString("deposit_balance", "0");
			
				editor.putString("mc_name", cPinfo.StoreName);
				editor.commit();
			} else {
				if (cPinfo != null) {
					tvleftdkm.setText(cPinfo.deposit_balance + "元");
				}

				tvdkm.setText("-" + cPinfo.deposit_amt);
				goods_price.setText("￥"
						+ new BigDecimal(shopcarAmtSum).subtract(
								new BigDecimal(cPinfo.deposit_amt)).toString());
				order_real_pay = new BigDecimal(shopcarAmtSum).subtract(
						new BigDecimal(cPinfo.deposit_amt)).toString();
				dk_real_money = cPinfo.deposit_amt;
				editor.putString("deposit_balance", "1");
				editor.putString("mc_name", cPinfo.StoreName);
				editor.commit();
			}
		} else {
			// Without both deposit values, the full price is paid and nothing is deducted.
			order_real_pay = shopcarAmtSum;
			dk_real_money = "0";
		}
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Builds the WeChat pay request from the server's wxinfo fields appid, nonce_str, mch_id,
	 * prepay_id, sign and timestamp, with a dialog shown while it runs. The result is then sent
	 * through msgApi on the main thread.
	 */
	private class GetPrepayIdTask extends AsyncTask<Void, Void, PayReq> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(H5CodePayActivity.this,
					getString(R.string.app_tip),
					getString(R.string.getting_prepayid));
		}

		@Override
		protected void onPostExecute(PayReq result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// sendPayReq reads the field, so it must be assigned first.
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
			// This is the fixed package value the WeChat SDK expects for in-app payment.
			req.packageValue = "Sign=WXPay";
			req.partnerId = wxinfo.optString("mch_id");
			req.prepayId = wxinfo.optString("prepay_id");
			req.sign = wxinfo.optString("sign");
			req.timeStamp = wxinfo.optString("timestamp");
			return req;
		}
	}

}
