/*
 * Shows a contract for the order named by the "orderno" extra in an X5WebView. onCreate wires the
 * views in show() and then starts a worker that posts the customer id, order number and device
 * checkValue. On returncode "00" the worker stores contractUrl and sends 4097, and the main-thread
 * handler loads that address. Other results and exceptions send 36865, which only stops the
 * progress dialog.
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

public class DownCantractAct extends BaseActivity {
    X5WebView webView;
    private String orderno,resultStr,contractUrl;
    private ImageView tv_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_cantract);
        AppManager.getAppManager().addActivity(this);
        initBarUtils.setSystemBar(this,R.color.white);
        orderno= getIntent().getStringExtra("orderno");
        onResume();
        // show() assigns webView before the fetch starts, so the handler's loadUrl always has a
        // view to load into.
        show();
        getadvdata();
    }

    void show(){
        webView=findViewById(R.id.mywebView);
        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        tv_back=findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    private void getadvdata() {
        new Thread(new Runnable() {
            @Override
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
    /**
     * Bound to the main thread, so loadUrl runs on the UI thread after the worker has set
     * contractUrl.
     */
    final Handler myhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            ShowDialog.stopProgressDialog();
            if(msg.what==4097){
                webView.loadUrl(contractUrl);
            }

        }
    };
    //获取合同地址
    public void getmuinfo() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("customer_id", userid);
        map.put("Order_no", orderno);
        map.put("checkValue", CommentUtil.getUUID(this));
        JSONObject result = HttpUtil.PostsfgJson("contractSfgInfov3_1.do", map);
        String status = result.getString("returncode");
        // getString throws when returnmsg is missing; the exception reaches getadvdata and becomes
        // 36865.
        resultStr = result.getString("returnmsg");
        if (status.equals("00")) {
            // optString yields an empty string rather than throwing when contractUrl is absent.
            contractUrl = result.optString("contractUrl");
            myhandler.sendEmptyMessage(4097);
        } else {
            myhandler.sendEmptyMessage(36865);
        }
    }
}
