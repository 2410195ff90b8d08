/*
 * Shows the contract page for one order in a web view. onCreate reads the "orderno" extra and
 * binds the views in show(), then getadvdata() starts a background request whose reply carries the
 * page address. The worker stores that address in contractUrl and signals the main-thread handler,
 * which loads it. show() runs before getadvdata() because the handler uses webView, which show()
 * assigns.
 */
package com.android.abekj.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.X5WebView;
import com.android.ibeierbuy.R;

import java.util.HashMap;

import org.json.JSONObject;

public class CreditCantractAct extends BaseActivity {
	private String resultStr,contractUrl;
	private ImageView  tv_back;
	private String orderno;
	X5WebView  webView ;

	/**
	 * Runs on the main thread and first dismisses the progress dialog for every message. Only 4097
	 * (success) does more, so a failure (36865) leaves the web view empty and shows no message.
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
		setContentView(R.layout.cantract_main);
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

		tv_back = (ImageView)findViewById(R.id.tv_back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CreditCantractAct.this.finish();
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
		map.put("customer_id", userid);
		map.put("Order_no", orderno);
        map.put("checkValue", CommentUtil.getUUID(this));
		// A returncode of "00" means success. A missing returncode or returnmsg key makes
		// getString throw, which getadvdata catches and turns into the 36865 failure message.
		JSONObject jsonObject = HttpUtil.PostJson("contractInfov2_7_1.do", map);
		String resultCode = jsonObject.getString("returncode");
		resultStr = jsonObject.getString("returnmsg");
		if (resultCode.equals("00")) {
			contractUrl = jsonObject.optString("contractUrl");

			myhandler.sendEmptyMessage(4097);
		} else {
			myhandler.sendEmptyMessage(36865);
		}

	}


}
