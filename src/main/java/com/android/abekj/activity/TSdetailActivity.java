/*
 * Shows one record passed in the intent under "mebinfo" and lets the user close it. onCreate fills
 * the text views and picks which sections are visible from the record's status. Tapping closetsLay
 * calls getdata, which shows a progress dialog and runs getMlist on a worker thread. getMlist
 * posts the record id with status 3, stores the server message in resultStr, and then sends
 * message 1 or 36865 to the handler. The handler shows that message on the main thread, so
 * resultStr must be written before the message is sent.
 */
package com.android.abekj.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hmkj.entity.Tsinfo;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

import java.util.HashMap;

import org.json.JSONObject;

public class TSdetailActivity extends BaseActivity {
    private Button tsback;
    private TextView tvtsconten;
    private TextView tvtshfconten;
    private TextView tvtstime;
    private TextView tvtshftime;
    private RelativeLayout hflay;
    private RelativeLayout closetsLay;
    private Button clbtn;
    private String resultStr;
    private Tsinfo tsinfo;
    /**
     * The handler is created while the activity is constructed, so it runs on the main thread.
     * Every message stops the progress dialog first. Message 1 toasts resultStr and closes the
     * screen; 36865 shows the same toast but keeps the screen open. When resultStr is empty, the
     * fixed fallback text is shown instead.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                case 1:
                    Toast.makeText(TSdetailActivity.this,
                            Stringutil.isEmptyString(resultStr) ? "请求异常！请稍后重试"
                                    : resultStr,
                            Toast.LENGTH_SHORT).show();
                    TSdetailActivity.this.finish();
                    break;
                case 36865:
                    Toast.makeText(TSdetailActivity.this,
                            Stringutil.isEmptyString(resultStr) ? "请求异常！请稍后重试"
                                    : resultStr,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsdetail_main);
        initBarUtils.setWindowImmersiveState(this);
        // If the extra is absent, tsinfo stays null and every view update below is skipped.
        tsinfo = (Tsinfo) getIntent().getSerializableExtra("mebinfo");
        // intiview must run first because it assigns the view fields that are filled next.
        intiview();
        if (null != tsinfo) {
            tvtsconten.setText(tsinfo.msg);
            tvtstime.setText(tsinfo.addTime);
            tvtshftime.setText(tsinfo.update_time);
            // An empty reply shows the fixed thank-you text in place of mc_reply.
            if(Stringutil.isEmptyString(tsinfo.mc_reply)){
                tvtshfconten.setText("谢谢您的支持");
            }else {
                tvtshfconten.setText(tsinfo.mc_reply);
            }
            // Status "1" hides the reply section and shows the close section; "2" shows both. Any
            // other value, such as the "3" that getMlist sends, shows the reply and hides the
            // close section, so a closed record offers no second close.
            if (tsinfo.status.equals("1")) {
                clbtn.setText("未处理");
                hflay.setVisibility(View.GONE);
                closetsLay.setVisibility(View.VISIBLE);
            } else if (tsinfo.status.equals("2")) {
                clbtn.setText("处理中");
                closetsLay.setVisibility(View.VISIBLE);
                hflay.setVisibility(View.VISIBLE);
            } else {
                closetsLay.setVisibility(View.GONE);
                hflay.setVisibility(View.VISIBLE);
                clbtn.setText("已处理");
            }
        }
    }

    private void intiview() {
        tsback = findViewById(R.id.tsback);
        tsback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        clbtn = findViewById(R.id.clbtn);
        tvtstime = findViewById(R.id.tvtstime);
        tvtsconten = findViewById(R.id.tvtsconten);
        tvtshftime = findViewById(R.id.tvtshftime);
        tvtshfconten = findViewById(R.id.tvtshfconten);
        hflay = findViewById(R.id.hflay);
        closetsLay = findViewById(R.id.closetsLay);
        // Tapping the close section is the only path to the network call.
        closetsLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getdata();
            }
        });
    }

    /**
     * The network call runs off the main thread, and any exception from getMlist, such as a failed
     * request or a missing JSON key, becomes message 36865.
     */
    private void getdata() {
        com.android.hmkj.util.ShowDialog.startProgressDialog(this,
                "提交中,请稍后...");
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


    //提交关闭该投诉（状态置为3）
    public void getMlist() throws Exception {
        // userid and mc_id are inherited fields; status "3" is the value sent to close the record.
        HashMap<String, String> params = new HashMap<>();
        params.put("customer_id", userid);
        params.put("mc_id", mc_id);
        params.put("id", tsinfo.id);
        params.put("status", "3");
        JSONObject jsonObject = HttpUtil.Post("closeBFMcAdviseByCId.do", params);
        // getString throws when the key is missing, so such a reply ends in getdata's catch.
        // resultStr is set before either message, so both success and failure show the server's
        // text.
        String returncode = jsonObject.getString("returncode");
        resultStr = jsonObject.getString("returnmsg");
        // Only the return code "00" counts as success and closes the screen through message 1.
        if (returncode.equals("00")) {
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(36865);
        }
    }
}
