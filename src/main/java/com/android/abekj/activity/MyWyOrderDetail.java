/*
 * Shows the details of one order, looked up by the order number passed in the intent.
 * getorderThread shows a progress dialog and runs getorderResult on a worker thread, which posts
 * the request and builds an Order from resData. myhandler, on the main thread, closes the dialog
 * and either shows an error toast or calls intipage. intipage fills the product rows, amounts,
 * payment method, voucher line and shipping status. Tapping the order area opens the dialer with
 * the store phone once the order has loaded.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.hmkj.entity.Order;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.CustomImageView;
import com.android.ibeierbuy.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWyOrderDetail extends BaseActivity implements View.OnClickListener {
	private TextView book_time1, ordeno1, orderbz, shopname, tvpaytype,
			tvdkmoney, tvdkdes, tvpaymoney, tvstatuse,order_sum1;
	private Button backBtn;
	private Order order;
	private LinearLayout ordelistlay, orderlay;
	private ImageView imgstate;
	/**
	 * errorlog keeps the server's returnmsg for the failure toast.
	 */
	private String orderno, errorlog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywyorderdetailt_main);
		initBarUtils.setWindowImmersiveState(this);
		initViews();
		orderno = this.getIntent().getStringExtra("orderno");
		this.onResume();
		getorderThread();
	}

	public void getorderThread() {
		ShowDialog.startProgressDialog(this, "请稍后...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getorderResult();
				} catch (Exception e) {
					e.printStackTrace();
					myhandler.sendEmptyMessage(36865);
				}
			}
		}).start();
	}

	public void getorderResult() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("customer_id", userid);
		params.put("order_no", orderno);
		JSONObject json = HttpUtil.Post("getBFGMcOrderByOrderNoV2_2.do",
				params);
		// A missing returncode or returnmsg makes getString throw, which getorderThread reports as
		// the failure message.
		String returncode = json.getString("returncode");
		errorlog = json.getString("returnmsg");
		if (returncode.equals("00")) {
			// order is assigned on the worker thread before message 4100 is sent, so intipage
			// reads a filled order.
			JSONObject orderjson = json.optJSONObject("resData");
			order = new Order(orderjson);
			myhandler.sendEmptyMessage(4100);
		} else {
			myhandler.sendEmptyMessage(36865);
		}
	}

	final Handler myhandler = new Handler() {

		public void handleMessage(Message msg) {
			ShowDialog.stopProgressDialog();
			switch (msg.what) {
			case 36865:
				ToastUtil.showToast(MyWyOrderDetail.this,
						Stringutil.isEmptyString(errorlog) ? "请求异常！请重试"
								: errorlog);
				break;
			case 4100:
				intipage(order);

				break;
			// Closes the screen.
			case 4101:
				finish();
				break;
			}
		};
	};

	private void initViews() {
		tvdkdes = (TextView) findViewById(R.id.tvdkdes);
		tvpaymoney = (TextView) findViewById(R.id.tvpaymoney);
		tvdkmoney = (TextView) findViewById(R.id.tvdkmoney);
		tvstatuse = (TextView) findViewById(R.id.tvstatuse);
		imgstate = (ImageView) findViewById(R.id.imgstate);
		shopname = (TextView) findViewById(R.id.shopname);
		order_sum1 = (TextView) findViewById(R.id.order_sum1);
		tvpaytype = (TextView) findViewById(R.id.tvpaytype);
		orderlay = (LinearLayout) findViewById(R.id.orderlay);
		orderlay.setOnClickListener(this);
		book_time1 = (TextView) findViewById(R.id.book_time1);
		ordeno1 = (TextView) findViewById(R.id.ordeno1);
		orderbz = (TextView) findViewById(R.id.orderbz);
		backBtn = (Button) findViewById(R.id.back_btn2);
		backBtn.setOnClickListener(this);
		ordelistlay = (LinearLayout) findViewById(R.id.orderlistlay);
	}

	public void intipage(Order order) {
		// Clearing first keeps a repeated render from stacking duplicate product rows.
		ordelistlay.removeAllViews();
		// products is a JSON array string, and each element becomes one goodlistitem row with
		// image, spec, name, quantity and unit price; a parse error stops adding rows but keeps
		// those already added.
		if (!Stringutil.isEmptyString(order.products)) {
			try {
				JSONArray goodlist = new JSONArray(order.products);
				for (int i = 0; i < goodlist.length(); i++) {
					View view = LayoutInflater.from(this).inflate(
							R.layout.goodlistitem, null);
					CustomImageView goodimg = (CustomImageView) view
							.findViewById(R.id.good_img);
					TextView good_name = (TextView) view
							.findViewById(R.id.good_name);
					TextView good_num = (TextView) view
							.findViewById(R.id.good_num);
					TextView gooddes = (TextView) view
							.findViewById(R.id.gooddes);
					TextView good_xpice = (TextView) view
							.findViewById(R.id.good_xpice);
					// The image loads through the shared loader, with options built from the
					// goodzwicon drawable.
					SpaceApplication.imageLoader.displayImage(goodlist
							.optJSONObject(i).optString("show_img_url"),
							goodimg, OptionUtil
									.delftoption(R.drawable.goodzwicon));
					gooddes.setText(goodlist.optJSONObject(i).optString(
							"p_standard"));
					good_name.setText(goodlist.optJSONObject(i)
							.optString("p_name"));
					good_num.setText("x "
							+ goodlist.optJSONObject(i).optString("p_num"));
					good_xpice.setText("￥"
							+ goodlist.optJSONObject(i).optString("p_m_price"));
					ordelistlay.addView(view);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		order_sum1.setText("￥"+order.order_pay);
		book_time1.setText(order.add_time);
		ordeno1.setText(order.OrderNo);
		orderbz.setText(order.OrderBz);
		shopname.setText(order.StoreName);
		// Only pay_way codes "1", "2" and "6" get a label; other codes leave tvpaytype as it was.
		if (order.pay_way.equals("1")) {
			tvpaytype.setText("支付宝");
		} else if (order.pay_way.equals("2")) {
			tvpaytype.setText("微信");
		} else if (order.pay_way.equals("6")) {
			tvpaytype.setText("创业者余额");
		}
		tvpaymoney.setText("￥" + order.order_real_pay);
		// trade_kind "3", or "1" with settle type "4" or "6", shows deposit_send_amt as a bonus;
		// every other combination shows deposit_amt as a deduction, e.g. trade_kind "1" with
		// settle "5" shows "-￥" plus deposit_amt.
		if (order.trade_kind.equals("3")) {
			tvdkdes.setText("赠消费抵用金:");
			tvdkmoney.setText("￥" + order.deposit_send_amt);
		} else if (order.trade_kind.equals("1")
				&& order.order_settle_type.equals("4")) {
			tvdkdes.setText("赠消费抵用金:");
			tvdkmoney.setText("￥" + order.deposit_send_amt);
		} else if (order.trade_kind.equals("1")
				&& order.order_settle_type.equals("6")) {
			tvdkdes.setText("赠消费抵用金:");
			tvdkmoney.setText("￥" + order.deposit_send_amt);
		} else {
			tvdkdes.setText("消费抵用金抵扣:");
			tvdkmoney.setText("-￥" + order.deposit_amt);
		}
		// Statuses "0" and "2" share one image but differ in text; any other status leaves both
		// views untouched.
		if (order.send_status.equals("0")) {
			tvstatuse.setText("订单未出货");
			imgstate.setImageResource(R.drawable.yforder);
		} else if (order.send_status.equals("2")) {
			tvstatuse.setText("订单已完成");
			imgstate.setImageResource(R.drawable.yforder);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn2:
			finish();
			break;
		case R.id.orderlay:
			// the order is only set once the request succeeded
			if (order == null) {
				break;
			}
			Intent dialIntent = new Intent(Intent.ACTION_DIAL);
			// ACTION_DIAL with a tel: URI opens the dialer with the number filled in and places no
			// call by itself.
			dialIntent.setData(Uri.parse("tel:" + order.StorePhone));
			startActivity(dialIntent);

			break;
		}
	}
}
