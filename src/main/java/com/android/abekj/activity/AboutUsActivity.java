/*
 * Shows a web page whose address and heading come from the launching intent's "url" and "title"
 * extras, with a back button that finishes the activity. Links open inside the same WebView,
 * except tel: links, which are handed to the phone dialer.
 */
package com.android.abekj.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

public class AboutUsActivity extends Activity {
	private WebView webView1 = null;
	private Button new_back_btn;
	private String title, contenturl;
	private TextView newname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus_main);
		initBarUtils.setSystemBarFull(this);
		title = getIntent().getStringExtra("title");
		contenturl = getIntent().getStringExtra("url");
		new_back_btn = (Button) findViewById(R.id.new_back_btn);
		new_back_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		newname = (TextView) findViewById(R.id.newname);
		webView1 = (WebView) findViewById(R.id.mywebView1);
		// Online the page is always fetched fresh; offline the default mode lets cached copies be
		// used.
		if (CommentUtil.isNetworkConnected(this)) {
			webView1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		} else {
			webView1.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		webView1.setVerticalScrollBarEnabled(false);
		webView1.getSettings().setLoadWithOverviewMode(true);
		WebSettings webSettings = webView1.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		// Mixed-content mode exists from API 21; with it, HTTPS pages may not load HTTP resources.
		if (Build.VERSION.SDK_INT >= 21) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		webView1.loadUrl(contenturl);
		newname.setText(title);
		webView1.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CLog.e("www", url);
				// Returning false for a null URL leaves the navigation to the WebView itself.
				if (url == null)
					return false;
				try {
					// If starting the dialer throws, the exception is swallowed and the navigation
					// is still reported as handled.
					if (url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						startActivity(intent);
						return true;
					}
				} catch (Exception e) {
					return true;
				}
				// Loading the URL here and returning true keeps every other link in this WebView
				// rather than an external browser.
				view.loadUrl(url);
				return true;
			}
		});
	}
}
