/*
 * Shows a payment-success screen. It reads the amount, order type and order number from the
 * launching intent, fills the labels, and loads a banner image whose URL comes from a background
 * POST. The worker thread stores the URL in advurl and posts message 4097 to myhandler, which
 * draws the image on the main thread. The banner, home and order buttons each start another screen
 * and then call finishAllActivity on the shared AppManager, while the Back key only finishes this
 * screen with RESULT_OK.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.ScreenUtils;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaySucessActivity extends BaseActivity {
	private Button order_btn, back_btn;
	private String pay, ordertype, orderno;
	private TextView paymoney,tvmc_name;
	private ImageView advimg;

	private String advurl;

	/**
	 * Runs on the main thread. Every message first stops the progress dialog; only 4097 loads
	 * advurl into advimg with bannzwicon as the placeholder, so 36865 just ends the dialog.
	 */
	final Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			ShowDialog.stopProgressDialog();
			switch (msg.what) {
				case 4097:
			        SpaceApplication.imageLoader.displayImage(advurl, advimg,
							OptionUtil.delftoption(R.drawable.bannzwicon), OptionUtil.animateFirstListener);
					break;
				default:
					break;
			}
		}
	};
	private String resultStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paysucess_main);
		 AppManager.getAppManager().addActivity(this);
		 initBarUtils.setSystemBar(this,R.color.white);
		pay = getIntent().getStringExtra("paymoney");
		ordertype = getIntent().getStringExtra("ordertype");
		orderno = getIntent().getStringExtra("orderno");
		onResume();
		// show() must run before the two setText calls because show() is what assigns tvmc_name
		// and paymoney.
		show();
		tvmc_name.setText(mc_name);
		// An amount extra of "12.50" displays as ￥12.50; a missing extra is concatenated as ￥null.
		paymoney.setText("￥"+pay);
		getadvdata();
	}

	void show() {
		advimg=(ImageView)findViewById(R.id.advimg);
		ViewGroup.LayoutParams param = advimg.getLayoutParams();
		param.width= ViewGroup.LayoutParams.MATCH_PARENT;
		// The height is 93 dp converted to pixels for this screen's density, and the width fills
		// the parent.
		param.height= ScreenUtils.dip2px(this, 93);
		advimg.setLayoutParams(param);
		advimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(PaySucessActivity.this,BuyxfjActivity.class);
				startActivity(intent);
				AppManager.getAppManager().finishAllActivity();
			}
		});
		back_btn=(Button)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    	startActivity(new Intent(PaySucessActivity.this, MainActivity.class));
			    	MainActivity.shop_home.setChecked(true);
					AppManager.getAppManager().finishAllActivity();
			}
		});
		order_btn = (Button) findViewById(R.id.order_btn);
		order_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requires the ordertype extra. "5" opens MyOrderDetail and any other value opens
				// MyWyOrderDetail, both given the same orderno.
				if (ordertype.equals("5")) {
					Intent intent = new Intent(PaySucessActivity.this,MyOrderDetail.class);
					intent.putExtra("orderno", orderno);
					startActivity(intent);
				} else {
					Intent intent = new Intent(PaySucessActivity.this,MyWyOrderDetail.class);
					intent.putExtra("orderno", orderno);
					startActivity(intent);
				}
				AppManager.getAppManager().finishAllActivity();
			}
		});
		paymoney = (TextView) findViewById(R.id.paymoney);
		tvmc_name = (TextView) findViewById(R.id.tvmc_name);
	}
	private void getadvdata(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Any exception from the request or JSON parsing ends here and posts 36865,
					// which the handler treats like its default case.
					getmuinfo();
				} catch (Exception e) {
					e.printStackTrace();
					myhandler.sendEmptyMessage(36865);
				}
			}
		}).start();

	}
	public void getmuinfo() throws Exception {
		String url = "getBFGTradeSuccessAdInfoV2_2.do";
		Map<String, String> params = new HashMap<String, String>();
		JSONObject result = HttpUtil.Post(url, params);
		// The POST sends no parameters. A returncode of "00" counts as success; any other code
		// posts 36865 and leaves advurl unchanged.
		String retCode = result.getString("returncode");
		resultStr = result.getString("returnmsg");
		if (retCode.equals("00")) {
			// advurl is assigned before the message is sent, so the handler reads the new URL.
			advurl=result.optString("img_url");
			myhandler.sendEmptyMessage(4097);
		} else {
			myhandler.sendEmptyMessage(36865);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the buttons, Back leaves the other activities alone and only returns RESULT_OK to
		// the caller.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
