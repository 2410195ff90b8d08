/*
 * Shows a contract in a web view and leads on to the signing screen. The "orderno" extra chooses
 * the request: without it the share endpoint is called, and with it the detail endpoint also gets
 * Order_no. In both cases a "00" reply stores contractUrl, and the main-thread handler loads it.
 * The save button opens CreditSignAct with the same orderno.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.X5WebView;
import com.android.ibeierbuy.R;

import java.util.HashMap;

import org.json.JSONObject;

public class CreditContractAct extends BaseActivity {
	private String resultStr,contractUrl;
	private TextView tv_save;
	private String orderno;
	X5WebView  webView ;

	/**
	 * Dismisses the progress dialog for every message. Only 4097 acts, so a failure (36865) leaves
	 * the page blank.
	 */
	final Handler myhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ShowDialog.stopProgressDialog();
			switch (msg.what) {
			case 4097:
				webView.loadUrl(contractUrl);
				break;
			default:
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_contract_main);
		AppManager.getAppManager().addActivity(this);
		initBarUtils.setSystemBar(this, R.color.white);
		orderno= getIntent().getStringExtra("orderno");
		onResume();
		show();
		getadvdata();
	}

	void show(){
		webView=(X5WebView)findViewById(R.id.mywebView);
		webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);

		tv_save = (TextView)findViewById(R.id.tv_save);
		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent  intent = new Intent();
				intent.setClass(CreditContractAct.this, CreditSignAct.class);
				// Forwards orderno unchanged; getStringExtra gives null when this screen was
				// started without the extra.
				intent.putExtra("orderno", orderno);
				CreditContractAct.this.startActivity(intent);
			}
		});
	}

	private void getadvdata() {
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

	public void getmuinfo() throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		String url="";
		// When an order number is present, the detail request is made and also sends Order_no.
		// Without one, the share request sends only customer_id and checkValue.
		if (Stringutil.isEmptyString(orderno)){
			//分享
			url = "contractInfoShareFristv2_7_1.do";
		}else {
			//详情
			url = "contractInfov2_7_1.do";
			map.put("Order_no", orderno);
		}
		map.put("customer_id", userid);
		map.put("checkValue", CommentUtil.getUUID(this));

		JSONObject jsonObject = HttpUtil.PostJson(url, map);
		String resultCode = jsonObject.getString("returncode");
		resultStr = jsonObject.getString("returnmsg");
		if (resultCode.equals("00")) {
			contractUrl = jsonObject.optString("contractUrl");

			myhandler.sendEmptyMessage(4097);
		} else {
			myhandler.sendEmptyMessage(36865);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so pressing it neither finishes this activity nor
		// reaches the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
