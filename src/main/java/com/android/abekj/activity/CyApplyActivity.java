/*
 * Runs a partner application screen that shows an agreement page from the server in a WebView,
 * plus two buttons for real-name verification and for applying. On every resume with a network
 * connection, a worker thread posts the customer id and, when returncode is "00", builds imInfo
 * and sends message 1. The main-thread handler then runs InitData, which sets the buttons from the
 * returned flags. Tapping an enabled apply button starts a second worker whose result comes back
 * as 4099 (pending review) or 4098 (toast). imInfo and errorLog are written on worker threads and
 * read later in the handler.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hmkj.entity.ImInfo;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.Pref_Utils;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

import java.util.HashMap;

import org.json.JSONObject;

public class CyApplyActivity extends BaseActivity {
    /**
     * tvlog receives the server's log text only when the partner status is "4" or "5"; tvcyzxy
     * opens the agreement page.
     */
    private TextView tvlog, tvcyzxy;
    private WebView webView1;
    private Button realnamebtn, cyapplybtn;
    private Button new_back_btn;
    /**
     * Null until the first fetch returns "00"; until then InitData does nothing and the buttons
     * keep their layout defaults.
     */
    private ImInfo imInfo;
    /**
     * Holds returnmsg from the last Apply call; the 4098 toast uses it and falls back to a generic
     * text when it is empty.
     */
    private String errorLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cyapply_main);
        initBarUtils.setWindowImmersiveState(this);
        tvlog = findViewById(R.id.tvlog);
        tvcyzxy = findViewById(R.id.tvcyzxy);
        // Opens the agreement in X5WebAct, passing the address and title through the "linkurl" and
        // "titlename" extras.
        tvcyzxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CyApplyActivity.this, X5WebAct.class);
                intent.putExtra("linkurl", "https://api.shop.example/docs/agreementPartner.html");
                intent.putExtra("titlename", "创业者协议");
                startActivity(intent);
            }
        });
        realnamebtn = findViewById(R.id.realnamebtn);
        cyapplybtn = findViewById(R.id.cyapplybtn);
        new_back_btn = (Button) findViewById(R.id.new_back_btn);
        new_back_btn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Steps back through WebView history first and closes the screen only when no page
                // is left to return to.
                if (webView1.canGoBack()) {
                    webView1.goBack();
                } else {
                    finish();
                }
            }
        });
                webView1 = (WebView) findViewById(R.id.mywebView);
                // When online, the cache is bypassed so the agreement is fetched fresh; offline,
                // LOAD_DEFAULT allows a cached copy to be shown.
                if (CommentUtil.isNetworkConnected(this)) {
                    webView1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                } else {
                    webView1.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                }
                webView1.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

                WebSettings webSettings = webView1.getSettings();
                //设置是否可访问文件
                webSettings.setAllowFileAccess(false);
                //设置是否支持变焦
                webSettings.setBuiltInZoomControls(true);
                //设置是否使用JavaScript脚本，默认值 false
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDisplayZoomControls(false);
                webView1.getSettings().setSupportZoom(true);
                webView1.setVerticalScrollBarEnabled(false);
                webView1.getSettings().setBuiltInZoomControls(true);
                // A wide viewport combined with overview mode scales the page down to fit the
                // screen width.
                webView1.getSettings().setUseWideViewPort(true);
                webView1.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                webView1.getSettings().setLoadWithOverviewMode(true);
                // Mixed-content settings exist only from API 21; compatibility mode lets some http
                // resources load inside an https page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webSettings.setMixedContentMode(android.webkit.WebSettings
                            .MIXED_CONTENT_COMPATIBILITY_MODE);
                }

                // Returning true after loadUrl keeps every followed link inside this WebView
                // instead of handing it to another app.
                webView1.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);  //在当前的webview中跳转到新的url
                        return true;
                    }
                });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on each resume, not just once, refreshes the buttons after the user returns
        // from the real-name screen. Offline, no fetch is made.
        if (CommentUtil.isNetworkConnected(this)) {
            getblandata();
        }
    }


    /**
     * The request runs off the main thread because HttpUtil.Post does network I/O. A failure here
     * is only logged and sends no message, so no toast appears.
     */
    private void getblandata() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getmuinfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    CLog.e("TAG", "------------获取异常");
                }
            }
        }).start();
    }

    /**
     * Created without a Looper, so it binds to the thread that builds the activity, the main
     * thread, where the buttons may be changed. Each message first stops the progress dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                case 1:
                    InitData();
                    break;

                case 4098:
                    Toast.makeText(CyApplyActivity.this, Stringutil.isEmptyString(errorLog) ? "数据出现错误!" : errorLog, Toast.LENGTH_SHORT).show();
                    break;

                // Apply returned "00": the button is locked in the same pending-review state that
                // InitData shows for is_partner "3".
                case 4099:
                    cyapplybtn.setText("等待平台审核");
                    cyapplybtn.setBackgroundResource(R.drawable.gd_r40);
                    cyapplybtn.setTextColor(getResources().getColor(R.color.text_color));
                    cyapplybtn.setEnabled(false);
                    break;
            }
        }
    };

    /**
     * getString throws JSONException when returncode is absent, and getblandata catches it. A
     * non-"00" code leaves imInfo unchanged and sends nothing.
     */
    public void getmuinfo() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("customer_id", userid);
        JSONObject result = HttpUtil.Post("getBFGPlatCustomerAccountBalanceXlsV2_2.do", map);
        String status = result.getString("returncode");
        if (status.equals("00")) {
            imInfo = new ImInfo(result);
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Any exception from Apply becomes 4098. If the request throws before returnmsg is read,
     * errorLog keeps its earlier value, which is null on a first attempt, so the toast shows the
     * generic text.
     */
    private void ApplyThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Apply();
                } catch (Exception e) {
                    handler.sendEmptyMessage(4098);
                }
            }
        }).start();
    }

    public void Apply() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("customer_id", userid);
        JSONObject result = HttpUtil.Post("delBFUserApplyPartnerV6_0.do", map);
        String status = result.getString("returncode");
        // returnmsg is read before the status check so the server's reason is ready for the 4098
        // toast; optString keeps a missing field from throwing.
        errorLog = result.optString("returnmsg");
        if (status.equals("00")) {
            handler.sendEmptyMessage(4099);
        } else {
            handler.sendEmptyMessage(4098);
        }

    }

    /**
     * 重写返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true keeps the key from reaching the default handling. Back with no history
        // left closes the screen, and other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView1.canGoBack()) {  //表示按返回键
            webView1.goBack();   //后退
            return true;    //已处理
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Sets both buttons from two server flags. is_perfect "0" enables the real-name button and
     * disables apply. is_perfect "1" disables real-name, then is_partner picks the apply state.
     * "0" enables apply, "1" and "3" disable it, and "4" and "5" show the log and enable a retry.
     * For example, is_perfect "1" with is_partner "4" puts imInfo.log in tvlog and enables "再次申请".
     * Values outside these leave the buttons as they were.
     */
    private void InitData() {
        if (imInfo != null) {
            webView1.loadUrl(imInfo.baobeiAgreementUrl);
            // is_partner is stored under "is_partner" before any branching, whatever its value.
            Pref_Utils.putString(CyApplyActivity.this, "is_partner", imInfo.is_partner);
            // is_perfect and is_partner are compared by calling equals on them, so both must be
            // non-null here.
            if (imInfo.is_perfect.equals("0")) {
                realnamebtn.setText("去实名认证");
                realnamebtn.setBackgroundResource(R.drawable.ld_r40);
                realnamebtn.setTextColor(getResources().getColor(R.color.white));
                realnamebtn.setEnabled(true);

                cyapplybtn.setText("申请创业者");
                cyapplybtn.setBackgroundResource(R.drawable.gd_r40);
                cyapplybtn.setTextColor(getResources().getColor(R.color.text_color));
                cyapplybtn.setEnabled(false);


                // This listener is attached only in the unverified branch. Once verification
                // succeeds, the button is disabled, so the listener is never fired.
                realnamebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(CyApplyActivity.this, ShopMebInfo.class));
                    }
                });
            } else if (imInfo.is_perfect.equals("1")) {
                realnamebtn.setText("已实名认证");
                realnamebtn.setBackgroundResource(R.drawable.gd_r40);
                realnamebtn.setTextColor(getResources().getColor(R.color.text_color));
                realnamebtn.setEnabled(false);

                if (imInfo.is_partner.equals("0")) {
                    cyapplybtn.setText("申请创业者");
                    cyapplybtn.setBackgroundResource(R.drawable.ld_r40);
                    cyapplybtn.setTextColor(getResources().getColor(R.color.white));
                    cyapplybtn.setEnabled(true);
                    // setOnClickListener replaces any earlier listener, so repeated InitData runs
                    // do not stack apply requests.
                    cyapplybtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ApplyThread();

                        }
                    });

                } else if (imInfo.is_partner.equals("1")) {
                    cyapplybtn.setText("您已是创业者");
                    cyapplybtn.setBackgroundResource(R.drawable.gd_r40);
                    cyapplybtn.setTextColor(getResources().getColor(R.color.text_color));
                    cyapplybtn.setEnabled(false);
                } else if (imInfo.is_partner.equals("3")) {
                    cyapplybtn.setText("等待平台审核");
                    cyapplybtn.setBackgroundResource(R.drawable.gd_r40);
                    cyapplybtn.setTextColor(getResources().getColor(R.color.text_color));
                    cyapplybtn.setEnabled(false);
                } else if (imInfo.is_partner.equals("4")) {
                    // Statuses "4" and "5" are handled identically: the server's log is shown and
                    // a new application is allowed.
                    tvlog.setText(imInfo.log);
                    cyapplybtn.setText("再次申请");
                    cyapplybtn.setBackgroundResource(R.drawable.ld_r40);
                    cyapplybtn.setTextColor(getResources().getColor(R.color.white));
                    cyapplybtn.setEnabled(true);
                    cyapplybtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ApplyThread();

                        }
                    });
                } else if (imInfo.is_partner.equals("5")) {
                    tvlog.setText(imInfo.log);
                    cyapplybtn.setText("再次申请");
                    cyapplybtn.setBackgroundResource(R.drawable.ld_r40);
                    cyapplybtn.setTextColor(getResources().getColor(R.color.white));
                    cyapplybtn.setEnabled(true);
                    cyapplybtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ApplyThread();

                        }
                    });
                }
            }

        }
    }


}
