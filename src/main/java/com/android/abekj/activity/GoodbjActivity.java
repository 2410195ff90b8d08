/*
 * Shows a product's comparison pages: it fetches a list of entries for the product id from the
 * "p_id" extra, builds one tappable row per entry and shows the chosen entry's URL in a single
 * WebView. getdata resets nameList and opens a progress dialog, then getMlist posts to the server
 * on a worker thread, fills nameList and sends a message to the handler. The handler runs on the
 * main thread, always closes the dialog, and either builds the rows with Initpage or shows a
 * toast. The first entry is selected and loaded by default, and tapping a row moves the highlight
 * and loads that row's URL.
 */
package com.android.abekj.activity;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.hmkj.entity.Banimginfo;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodbjActivity extends BaseActivity {
	private List<Banimginfo> nameList;
	private Button new_back_btn;
	private WebView webView1 = null;
	private String goodid;
	private String errorlog;
	private LinearLayout bjcontentlay;
	private int currentSelectedButton = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodbj_main);
		initBarUtils.setSystemBarFull(this);
		goodid = getIntent().getStringExtra("p_id");
		new_back_btn = (Button) findViewById(R.id.new_back_btn);
		new_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoodbjActivity.this.finish();
			}
		});
		bjcontentlay = (LinearLayout) findViewById(R.id.bjcontentlay);
		webView1 = (WebView) findViewById(R.id.mywebView1);
		// When online, pages are always fetched fresh; offline, LOAD_DEFAULT lets the WebView fall
		// back to its cache.
		if (CommentUtil.isNetworkConnected(this)) {
			webView1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		} else {
			webView1.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		webView1.setVerticalScrollBarEnabled(false);
		webView1.getSettings().setLoadWithOverviewMode(true);
		WebSettings webSettings = webView1.getSettings();
		// 设置与Js交互的权限
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setBuiltInZoomControls(false);
		// setMixedContentMode only exists from Lollipop on, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		webView1.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any page with a certificate error is not loaded at all.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				CLog.e("www", url);
				// Returning false lets the WebView open the link itself in place; the URL is only
				// logged.
				return false;
			}

		});
		getdata();
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every message ends the request started in getdata, so the dialog is closed before
			// handling either outcome.
			ShowDialog.stopProgressDialog();
			switch (msg.what) {
			case 4097:
				Initpage();
				break;
			case 36865:
				ToastUtil.showToast(GoodbjActivity.this,
						Stringutil.isEmptyString(errorlog) ? "请求异常！请刷新" : errorlog);
				break;
			}
		}
	};

	public void Initpage() {
		// Clearing first keeps repeated calls from stacking duplicate rows.
		bjcontentlay.removeAllViews();
		if (nameList != null && nameList.size() > 0) {
			currentSelectedButton = -1; // 当前选中的按钮的索引值
			for (int i = 0; i < nameList.size(); i++) {
				final Banimginfo banimginfo = nameList.get(i);
				View view = LayoutInflater.from(this).inflate(R.layout.bj_item,
						null);
				final TextView tvbjname = (TextView) view
						.findViewById(R.id.tvbjname);
				final ImageView tvbjimg = (ImageView) view
						.findViewById(R.id.tvbjimg);
				LinearLayout tvbjlay = (LinearLayout) view
						.findViewById(R.id.tvbjlay);
				tvbjlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// No selected index is kept, so every row is reset and then the tapped one
						// is highlighted. This relies on each child of bjcontentlay being a
						// bj_item view added below.
						for (int i = 0; i < bjcontentlay.getChildCount(); i++) {
							View tv = bjcontentlay.getChildAt(i);
							TextView tvbjmc = (TextView) tv
									.findViewById(R.id.tvbjname);
							ImageView tvbjt = (ImageView) tv
									.findViewById(R.id.tvbjimg);
							tvbjmc.setTextColor(getResources().getColor(
									R.color.white));
							tvbjt.setVisibility(View.INVISIBLE);
						}
						tvbjname.setTextColor(getResources().getColor(
								R.color.qyellowcolor));
						tvbjimg.setVisibility(View.VISIBLE);
						webView1.loadUrl(banimginfo.bjurl);
					}
				});

				// With three entries, row 0 is yellow with its marker visible and its URL loaded,
				// while rows 1 and 2 are white with hidden markers.
				if (i == 0) {
					webView1.loadUrl(banimginfo.bjurl);
					tvbjname.setTextColor(getResources().getColor(
							R.color.qyellowcolor));
					tvbjimg.setVisibility(View.VISIBLE);
				} else {
					tvbjname.setTextColor(getResources().getColor(
							R.color.white));
					tvbjimg.setVisibility(View.INVISIBLE);
				}

				tvbjname.setText(banimginfo.bjname);
				bjcontentlay.addView(view);
			}

		}
	}

	private void getdata() {
		// Reusing and clearing the same list keeps entries from an earlier call from being shown
		// twice.
		if (nameList == null) {
			nameList = new ArrayList<Banimginfo>();
		} else {
			nameList.clear();
		}
		ShowDialog.startProgressDialog(this, "请稍后");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getMlist();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(36865);
				}
			}
		}).start();
	}

	public void getMlist() throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("p_id", goodid);
		JSONObject object = HttpUtil.Post("showProductParity.do", map);
		String Code = object.getString("returncode");
		// returnmsg is read before the code check, so it is overwritten on success too.
		errorlog = object.getString("returnmsg");
		if (Code.equals("00")) {
			JSONArray JSonArray = object.optJSONArray("resData");
			// A missing or empty resData still counts as success; Initpage then leaves the row
			// container empty.
			if (JSonArray != null && JSonArray.length() > 0) {
				for (int i = 0; i < JSonArray.length(); i++) {
					JSONObject JSonObject = JSonArray.optJSONObject(i);
					Banimginfo bannerimginfo = new Banimginfo(JSonObject);
					nameList.add(bannerimginfo);
				}
			}
			handler.sendEmptyMessage(4097);
		} else {
			handler.sendEmptyMessage(36865);
		}
	}
}
