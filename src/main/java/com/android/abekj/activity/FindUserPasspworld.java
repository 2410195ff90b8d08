/*
 * Changes the logged-in user's password: it sends the old and new passwords as MD5 digests with
 * type 1 and stores the new credentials on success. The confirm button checks the input and opens
 * a confirmation dialog with id 0. Ontrueclik then runs resetPsw on a worker thread, which reports
 * through handler messages and the shared resultStr field. The handler dismisses the progress
 * dialog, shows the result and finishes on success. A TextWatcher on the three fields switches the
 * confirm button's background between an empty-input style and a filled style.
 */
package com.android.abekj.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.Des3;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.MD5Util;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindUserPasspworld extends BaseActivity {
    private EditText oldPassWord, newPassWord, newPassWordAgain;
    private Button ok;
    private ImageButton reppd_back;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.finduserpassd_main);
        initBarUtils.setWindowImmersiveState(this);
        oldPassWord = findViewById(R.id.origin_psw);
        newPassWord = findViewById(R.id.new_psw);
        newPassWordAgain = findViewById(R.id.new_psw_again);
        oldPassWord.addTextChangedListener(watcher);
        newPassWord.addTextChangedListener(watcher);
        newPassWordAgain.addTextChangedListener(watcher);

        ok = findViewById(R.id.resetpsw_ok);
        reppd_back = findViewById(R.id.reppd_back);
        reppd_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimmed copies are used only for these checks, and resetPsw hashes the field
                // text as entered; the checks run in the order old, new, format, match, and only
                // the first failure is shown.
                String oldPsw = oldPassWord.getText().toString().trim();
                String newPsw = newPassWord.getText().toString().trim();
                String newPswagin = newPassWordAgain.getText().toString().trim();
                if (oldPsw.equals("")) {
                    Toast.makeText(FindUserPasspworld.this, "旧密码不能为空!", Toast.LENGTH_SHORT).show();
                } else if (newPsw.equals("")) {
                    Toast.makeText(FindUserPasspworld.this, "新密码不能为空!", Toast.LENGTH_SHORT).show();
                } else if (!CommentUtil.isLetterDigit(newPsw)) {
                    Toast.makeText(
                            FindUserPasspworld.this, "密码必须包含数字与字母且不少于6位",
                            Toast.LENGTH_SHORT).show();
                } else if (!newPsw.equals(newPswagin)) {
                    Toast.makeText(
                            FindUserPasspworld.this, "两次输入的密码不一致!",
                            Toast.LENGTH_SHORT).show();
                } else {

                    // Id 0 is what Ontrueclik matches to start resetPsw, so nothing is sent until
                    // the user confirms.
                    ShowAlter("密码修改", "你确定修改吗？", "取消", "确定", true, 0);
                }
            }
        });

    }

    @Override
    public void Ontrueclik(int arg0) {
        super.Ontrueclik(arg0);
        if (arg0 == 0) {
            ShowDialog.startProgressDialog(this, "请稍后...");
            new Thread(new Runnable() {
                public void run() {
                    try {
                        resetPsw();
                    } catch (Exception e) {
                        // Any exception, from the network, missing JSON keys or decoding, becomes
                        // 4099 and is shown as resultStr or a generic text.
                        handler.sendEmptyMessage(4099);
                    }
                }
            }).start();
        } else if (arg0 == 10) {
            finish();
        }
    }

    private String resultStr;

    /**
     * uname comes from the inherited userphone field, not from an input, and the old password is
     * sent only as its MD5 digest next to the new one.
     */
    public void resetPsw() throws Exception {

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "1");
        params.put("uname", userphone);
        params.put("oldPwd", MD5Util.getMD5(oldPassWord.getText().toString()));
        params.put("customer_id", userid);
        params.put("newPwd", MD5Util.getMD5(newPassWord.getText().toString()));
        // checkValue is also the Des3 key for resData below, so both getUUID calls must return the
        // same value.
        params.put("checkValue", CommentUtil.getUUID(this));
        JSONObject result = HttpUtil.Post(
                "modifyBFPlatformCustomerPwdSafeNew.do", params);
        String code = result.getString("returncode");
        resultStr = result.getString("returnmsg");
        if (code.equals("00")) {
            // On success resData is decoded and parsed, and its id overwrites the stored userid.
            JSONObject o = new JSONObject(Des3.decodehex(result.optString("resData"), CommentUtil.getUUID(this)));

            editor.putString("userid", o.optString("id"));
            editor.putString("userpsw", newPassWord.getText().toString());
            editor.putString("ischeck", "1");
            editor.putInt("islogin", 1);
            // commit saves synchronously on the worker thread before 4097 triggers finish.
            editor.commit();
            handler.sendEmptyMessage(4097);
        } else {
            handler.sendEmptyMessage(4099);
        }

    }

    /**
     * Runs on every edit to any of the three fields; the button stays enabled either way, and only
     * its background changes to roundbuttonno while any field is empty.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (oldPassWord.getText().toString().length() == 0
                    || newPassWord.getText().toString().length() == 0
                    || newPassWordAgain.getText().toString().length() == 0) {
                ok.setBackgroundResource(R.drawable.roundbuttonno);

                ok.setEnabled(true);
            } else {
                ok.setBackgroundResource(R.drawable.roundbutton);
                ok.setEnabled(true);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Runs on the main thread and dismisses the progress dialog for every message; 4097 shows the
     * server message and finishes, and 4099 shows resultStr or a generic text when it is empty.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                case 4097:
                    Toast.makeText(FindUserPasspworld.this, resultStr, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 4099:
                    Toast.makeText(
                            FindUserPasspworld.this,
                            Stringutil.isEmptyString(resultStr) ? "请求异常!请刷新"
                                    : resultStr, 0).show();
                    break;
            }
        }
    };
}
