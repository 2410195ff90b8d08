/*
 * Lets the user type feedback and submit it. The send button checks that the text is not empty,
 * shows a progress dialog, and starts a worker thread running getMlist. getMlist posts the text
 * with customer_id to addBFGFeedbackByCustomerV2_3.do and stores the server's returnmsg in
 * errorlog. It then sends 4097 on success or 36865 on failure to handler. On the main thread,
 * handler closes the dialog and shows errorlog in a toast, or a default text when it is empty, and
 * on success also closes the page.
 */
package com.android.abekj.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

import java.util.HashMap;

import org.json.JSONObject;

//意见反馈页
public class IdeaFKActivity extends BaseActivity {
private Button fkback, mebadd;
private EditText tvcontent;
    /**
     * Holds the returnmsg of the latest reply. The worker thread writes it and handler shows it.
     * If a request throws before a reply is read, it keeps the previous value or stays null, and
     * the toast falls back to its default text.
     */
    private String errorlog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ideafk_main);
        initBarUtils.setWindowImmersiveState(this);
        intviews();
    }
    private void intviews() {
        tvcontent=findViewById(R.id.smscontent);
        // Top gravity, multiple lines and no horizontal scrolling make the field wrap long
        // feedback like a text box.
        tvcontent.setGravity(Gravity.TOP);
        tvcontent.setSingleLine(false);
        tvcontent.setHorizontallyScrolling(false);
        fkback=findViewById(R.id.fkback);
        fkback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mebadd=findViewById(R.id.smstsbtn);
        mebadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Stringutil.isEmptyString(tvcontent.getText().toString())) {
                    ToastUtil.showToast(IdeaFKActivity.this, "请填写内容");
                } else {
                    getdata();
                }
            }

        });
    }

    private void getdata() {
        // The dialog is opened before the thread starts, and every message handler receives closes
        // it, whether the request succeeded or failed.
        ShowDialog.startProgressDialog(IdeaFKActivity.this, "请稍后");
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

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                case 36865://错误提示
                    ToastUtil.showToast(IdeaFKActivity.this,Stringutil.isEmptyString(errorlog)?"请求异常！请刷新":errorlog);
                    break;

                case 4097:
                    // On success the server's returnmsg is preferred over the default thanks text,
                    // and the page closes afterwards.
                    ToastUtil.showToast(IdeaFKActivity.this,Stringutil.isEmptyString(errorlog)?"已收到您的意见反馈，非常感谢":errorlog);
                    finish();
                    break;

            }

        }
    };
    public void getMlist() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customer_id", userid);
        // The feedback text is read from the EditText here, on the worker thread, at the moment of
        // sending.
        params.put("msg", tvcontent.getText().toString());
        JSONObject json = HttpUtil.Post("addBFGFeedbackByCustomerV2_3.do", params);
        // getString throws a JSONException when returncode or returnmsg is missing, which getdata
        // turns into message 36865.
        String returncode = json.getString("returncode");
        errorlog = json.getString("returnmsg");
        if (returncode.equals("00")) {
            handler.sendEmptyMessage(4097);
        } else {
            handler.sendEmptyMessage(36865);

        }
    }
}
