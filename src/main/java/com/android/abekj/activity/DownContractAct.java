/*
 * Shows a contract for the order in the "orderno" extra and leads on to a signing screen. onCreate
 * reads "orderno" and "isonlysing", wires the views in show(), then starts a worker that posts the
 * order number, customer id and device checkValue. On returncode "00" the worker stores
 * contractUrl and sends 4097, and the main-thread handler loads that address into the X5WebView.
 * Other results and exceptions send 36865, which only stops the progress dialog. The hardware back
 * key is swallowed, so the screen cannot be left with it.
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
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.X5WebView;
import com.android.ibeierbuy.R;

import java.util.HashMap;

import org.json.JSONObject;

public class DownContractAct extends BaseActivity {
    X5WebView webView;
    private String orderno,isonlysing,contractUrl,resultStr;
    private TextView tv_save;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_contract);
        AppManager.getAppManager().addActivity(this);
        initBarUtils.setSystemBar(this,R.color.white);
        orderno= getIntent().getStringExtra("orderno");
        isonlysing=getIntent().getStringExtra("isonlysing");
        onResume();
        show();
        getadvdata();
    }
    void show(){
        webView=findViewById(R.id.mywebView);
        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        tv_save=findViewById(R.id.tv_save);
        // Passes both extras through unchanged to DownSignAct; this screen stays on the back stack
        // underneath it.
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(DownContractAct.this,DownSignAct.class);
                intent.putExtra("orderno",orderno);
                intent.putExtra("isonlysing",isonlysing);
                startActivity(intent);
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
     * Runs on the main thread; only 4097 loads the page, and every other code just stops the
     * progress dialog.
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
        map.put("Order_no", orderno);
        map.put("customer_id", userid);
        map.put("checkValue", CommentUtil.getUUID(this));
        // Takes the same parameters as the DownCantractAct request but calls a different endpoint.
        JSONObject result = HttpUtil.PostsfgJson("contractSfgInfoFristv3_1.do", map);
        String status = result.getString("returncode");
        resultStr = result.getString("returnmsg");
        if (status.equals("00")) {
            // optString gives an empty string instead of throwing when contractUrl is missing.
            contractUrl = result.optString("contractUrl");
            myhandler.sendEmptyMessage(4097);
        } else {
            myhandler.sendEmptyMessage(36865);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key code is taken from the event rather than the parameter; both identify the same
        // key in a normal dispatch.
        int keyCode1 = event.getKeyCode();
        if (keyCode1 == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes back, so neither the default handling nor finish runs; every
            // other key goes to the superclass.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
