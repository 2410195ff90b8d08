/*
 * Shows the web page named by the "linkurl" extra, with the "titlename" extra as its title.
 * onCreate applies the WebView settings, loads the URL and installs a WebViewClient. That client
 * keeps http and https navigation inside the view and hands tel: links, the payment URL prefix and
 * all other schemes to outside apps as ACTION_VIEW intents. Downloads are handed off the same way.
 * Both the on-screen back button and the hardware back key step back through page history before
 * they close the screen.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5WebAct extends BaseActivity {
    WebView x5_webView;
    private Button new_back_btn;
    String linkurl;
    String titlename;
    private TextView newname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x5_web);
        initBarUtils.setWindowImmersiveState(this);
        linkurl = getIntent().getStringExtra("linkurl");
        titlename = getIntent().getStringExtra("titlename");
        x5_webView = findViewById(R.id.x5_webView);
        new_back_btn = (Button) findViewById(R.id.new_back_btn);
        newname = findViewById(R.id.newname);
        new_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button returns to the previous page while history exists and closes the
                // screen only when there is none.
                if (x5_webView.canGoBack()) {
                    x5_webView.goBack();
                } else {
                    finish();
                }
            }
        });
        x5_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        x5_webView.setVerticalScrollBarEnabled(false); //取消滚动条
        // The settings are applied before loadUrl, so they govern the first page as well.
        initWebViewSettings();
        newname.setText(titlename);
        x5_webView.loadUrl(linkurl);
        x5_webView.setWebViewClient(new WebViewClient() {
            //当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管webview网页的加载,如果应用程序接管，则返回true，
            // 若应用程序不接管，则应用程序不接管返回false
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL returns false, which leaves loading to the view itself.
                if (url == null) {
                    return false;
                }
                try {
                    // tel: links go to whatever app handles ACTION_VIEW for them. If starting that
                    // app throws, true is still returned so the view does not try to load the
                    // link.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }
                // This prefix is checked before the generic https branch, which it would also
                // match. Pages under it are opened by an outside app instead of in this view.
                if (url.startsWith("https://wx.tenpay.com")) {
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);

                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                } else {
                    // Any other scheme, such as a custom app link, becomes a browsable VIEW intent
                    // with its component and selector cleared, so the system resolves it by URI
                    // alone. If no app can take it, the exception is swallowed and true keeps the
                    // view from loading it.
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        return true;
                    }
                }
                // Every branch that reaches this point has handled the URL in the app, so the
                // view's own loading is skipped.
                return true;
            }
        });
        //监听web页面下载，交给系统打开
        x5_webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are passed to whatever app handles the URL; if none exists
                // the download is ignored.
                Uri url1 = Uri.parse(url);
                // The download URL is opened like a link, so an app registered for that URI
                // decides what happens to it.
                Intent intent = new Intent(Intent.ACTION_VIEW, url1);
                try {
                    X5WebAct.this.startActivity(intent);
                } catch (Exception e) {
                    // no app can open this download
                }
            }
        });
    }

    private void initWebViewSettings() {
        WebSettings webSetting = x5_webView.getSettings();
        // 设置与Js交互的权限
        webSetting.setJavaScriptEnabled(true);
        // 不保存密码
        webSetting.setSavePassword(false);
        // 设置允许JS弹窗
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // 是否允许在网页获取文件
        webSetting.setAllowFileAccess(false);
        // 设置网页布局与缩放
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        // This true is overridden by the later setBuiltInZoomControls(false) call, so false is the
        // value in effect.
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        // 不支持多窗口，新窗口在当前页面打开
        webSetting.setSupportMultipleWindows(false);
        // 启用应用缓存
        webSetting.setAppCacheEnabled(true);
        // 设置是否启用DOM storage API
        webSetting.setDomStorageEnabled(true);
        // 设置地理定位权限
        webSetting.setGeolocationEnabled(true);
        // Long.MAX_VALUE places no practical limit on the application cache size.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // 设置网页启用插件
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // 不使用缓存
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setBuiltInZoomControls(false); //隐藏原生的缩放控件
        webSetting.setDisplayZoomControls(false);
        // 设置编码格式
        webSetting.setDefaultTextEncodingName("UTF-8");
        // Together with setUseWideViewPort(true), this lays a page out at its wide viewport and
        // zooms it out to fit the screen width.
        webSetting.setLoadWithOverviewMode(true);
    }

    /**
     * 监听返回按钮
     *
     * @param keyCode 返回按钮
     * @param event   事件
     * @return true：自己处理     false：传递事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history first; back with no history ends the activity before
        // the default handling, and other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && x5_webView.canGoBack()) {
            // Returning true consumes the key, so the default back handling does not also close
            // the screen.
            x5_webView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
