/*
 * Displays a contract in a web view. onCreate binds the view and the back button, then a worker
 * thread posts customer_id and the device UUID to contractInfoSharev2_7_1.do. On returncode "00",
 * the handler loads contractUrl on the main thread. Other codes and exceptions send 36865, which
 * only stops the progress dialog.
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

public class CreditShowContrantAct extends BaseActivity {
    X5WebView webView;
    private ImageView iv_back;
    private String contractUrl, resultStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ativity_creit_show_contrant);

        initBarUtils.setSystemBar(this, R.color.white);
        onResume();
        // show must run before getadvdata, because the handler's 4097 case uses webView.
        show();
        getadvdata();
    }

    void show() {
        webView = (X5WebView) findViewById(R.id.mywebView);
        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        iv_back = findViewById(com.iBookStar.R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    final Handler myhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // The progress dialog is stopped for every message, whether success or failure.
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                case 4097:
                    webView.loadUrl(contractUrl);
                    break;
            }
        }


    };

    /***
     * 获取合同链接
     */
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
     * getString makes a missing returncode or returnmsg throw, which sends 36865 through the catch
     * in getadvdata.
     */
    public void getmuinfo() throws Exception {
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("customer_id", userid);

        mParams.put("checkValue", CommentUtil.getUUID(this));
        JSONObject b0 = HttpUtil.PostJson("contractInfoSharev2_7_1.do", mParams);
        String strtag = b0.getString("returncode");
        resultStr = b0.getString("returnmsg");

        if (strtag.equals("00")) {
            contractUrl = b0.optString("contractUrl");
            myhandler.sendEmptyMessage(4097);
        } else {
            myhandler.sendEmptyMessage(36865);
        }

    }
}
