/*
 * Sets up an X5 WebView so pages can run scripts, keep DOM storage, fit the screen width, zoom by
 * pinch with no on-screen controls, and follow links inside the same view. The constructor
 * installs the link client and applies the settings, then makes the view clickable.
 */
package com.android.hmkj.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Tencent X5 WebView set up for the contract and H5 pages: JavaScript and DOM storage on, the page
 * fitted to the screen width, zoomable, and links opened inside the view itself.
 */
public class X5WebView extends WebView {

	public X5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The URL is loaded in this same view and true is returned, so every link stays
				// here instead of going to another app.
				view.loadUrl(url);
				return true;
			}
		});
		initWebViewSettings();
		getView().setClickable(true);
	}

	private void initWebViewSettings() {
		WebSettings webSetting = getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setDisplayZoomControls(false);
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setDomStorageEnabled(true);
	}
}
