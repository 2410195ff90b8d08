/*
 * Lets a user reset a forgotten password for the current userphone with an SMS verification code,
 * then logs them in with the new password. The get-code button starts a 90-second countdown and
 * requests a code on a worker thread. The accept button is enabled only while both fields hold
 * text; it sends the code and the hashed new password, and on success runs a login that stores the
 * member's data through editor. Worker threads and the Timer report back through handler message
 * codes, and errorlog carries the server message from those threads to the handler.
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
import android.widget.Toast;

import com.android.hmkj.entity.Member;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.Des3;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.MD5Util;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * @ClassName: ResetPassdword
 * @Description: 找回密码界面
 */

public class ResetPassdword extends BaseActivity {

    private EditText code;
    private EditText pwd = null;
    private Button btnaccept = null;
    private Button btngetcode = null;
    private Button btngpexit;
    /**
     * Written on worker threads just before a handler message is sent, so the handler and the
     * toasts show the latest server returnmsg.
     */
    private String errorlog;// 错误信息
    private Member member;// 会员类
    private Timer timer;
    /**
     * Seconds left in the countdown: set to 90 by delay, decremented on the Timer thread and shown
     * by the handler.
     */
    private int time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resetpassdword);
        initBarUtils.setSystemBar(this, R.color.white);
        onResume();
        show();
    }

    void show() {
        pwd = (EditText) findViewById(R.id.userpdw1);
        code = (EditText) findViewById(R.id.usercode);
        btngpexit = (Button) findViewById(R.id.btngpexit);
        btngpexit.setOnClickListener(new onButtonClick());
        btnaccept = (Button) findViewById(R.id.btnAccept);
        btngetcode = (Button) findViewById(R.id.btngetcode);
        btnaccept.setOnClickListener(new onButtonClick());
        btngetcode.setOnClickListener(new onButtonClick());
        // Both fields share one watcher, so every edit to either field re-checks both and keeps
        // the accept button's state current.
        pwd.addTextChangedListener(watcher);
        code.addTextChangedListener(watcher);
    }

    // 文本变化监听器
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before,
                                  int count) {
            // If either field is empty the button is greyed and disabled. Until the first edit,
            // its state comes from the layout.
            if (pwd.getText().toString().length() == 0
                    || code.getText().toString().length() == 0) {
                btnaccept.setBackgroundResource(R.drawable.login_gray_back);
                btnaccept.setEnabled(false);
            } else {
                btnaccept.setBackgroundResource(R.drawable.login_light_back);
                btnaccept.setEnabled(true);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start,
                                      int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable paramEditable) {
        }
    };

    public void sendmsg() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    SendSms();
                } catch (Exception e) {
                    // Any exception, such as a network or JSON error, becomes 4101, which resets
                    // the get-code button, stops the countdown and shows a toast.
                    handler.sendEmptyMessage(4101);
                }
            }
        }).start();
    }

    /**
     * On returncode "00" it shows the server message and sends one 4100 so the count appears at
     * once. Any other code sends 4101, which cancels the countdown that delay already started.
     */
    private void SendSms() throws Exception {// 发送短信验证码
        Map<String, String> param = new HashMap<>();
        param.put("uname", userphone);
        JSONObject resultobj = HttpUtil.Post("verifyBFAppRegCode.do", param);
        String code = resultobj.getString("returncode");
        errorlog = resultobj.getString("returnmsg");
        if (code.equals("00")) {
            // Toasts must be shown on the main thread, so the call is posted from this worker
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(ResetPassdword.this, Stringutil.
                            isEmptyString(errorlog) ? "请求异常！请刷新" : errorlog);
                }
            });
            handler.sendEmptyMessage(4100);
        } else {
            handler.sendEmptyMessage(4101);
        }
    }

    public void changepwd() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    changepwdthread();
                } catch (Exception e) {
                    // 4101 here also resets the get-code button and stops its countdown, not only
                    // the password request.
                    handler.sendEmptyMessage(4101);
                }
            }
        }).start();
    }

    /**
     * Sends the phone, the typed code, the MD5 of the new password and a device UUID as
     * checkValue. On "00" it logs in with the plain password, which userLogin hashes itself.
     * Failures send 36864.
     */
    private void changepwdthread() throws Exception {
        Map<String, String> param = new HashMap<>();
        param.put("uname", userphone);
        param.put("verifyCode", code.getText().toString());
        param.put("newPwd", MD5Util.getMD5(pwd.getText().toString()));
        param.put("checkValue", CommentUtil.getUUID(this));
        JSONObject resultobj = HttpUtil.Post("bfRetrieveCustomerPwdSafe.do", param);
        String code = resultobj.getString("returncode");
        errorlog = resultobj.getString("returnmsg");
        if (code.equals("00")) {
            // The login request runs on a further worker thread. Any exception there also ends in
            // 36864, which shows a failure toast.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String phone = userphone;
                        String password = pwd.getText().toString();
                        userLogin(phone, password);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(36864);
                    }
                }
            }).start();
        } else {
            handler.sendEmptyMessage(36864);
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message dismisses the progress dialog, including the countdown ticks that
            // arrive once per second.
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                case 4096:// 密码修改成功
                    ResetPassdword.this.ShowAlter("找回密码提示", errorlog, "", "确定", false, 0);
                    break;
                case 36864:// 密码修改失败
                    Toast.makeText(ResetPassdword.this,
                            Stringutil.isEmptyString(errorlog) ? "请求异常！请刷新" : errorlog,
                            Toast.LENGTH_SHORT).show();
                    break;
                // Each tick shows the remaining seconds, for example "(45S)". Once time has
                // reached 0 or below, the label and the button are restored and the timer is
                // cancelled.
                case 4100:// 倒计时
                    btngetcode.setEnabled(false);
                    btngetcode.setText("(" + time + "S)");
                    if (time <= 0) {
                        btngetcode.setText("获取验证码");
                        btngetcode.setEnabled(true);
                        if (timer != null) {
                            timer.cancel();
                        }
                    }
                    break;
                case 4101:// 请求失败
                    btngetcode.setText("获取验证码");
                    btngetcode.setEnabled(true);
                    if (timer != null) {
                        timer.cancel();
                    }
                    Toast.makeText(ResetPassdword.this, Stringutil.
                            isEmptyString(errorlog) ? "请求异常！请刷新" : errorlog, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    class onButtonClick implements View.OnClickListener {

        public void onClick(View p1) {
            if (p1.getId() == R.id.btngpexit) {
                ResetPassdword.this.finish();
            } else
                 if (p1.getId() == R.id.btngetcode) {
                    // delay runs first so the button is disabled before the network reply comes,
                    // which blocks repeated requests.
                    delay();
                    sendmsg();
                } else if (p1.getId() == R.id.btnAccept) {
                    // Only a password accepted by CommentUtil.isLetterDigit shows the progress
                    // dialog and starts the request. Otherwise a hint toast appears and nothing is
                    // sent.
                    if (!CommentUtil.isLetterDigit(pwd.getText().toString())) {
                        ToastUtil.showToast(ResetPassdword.this, "密码必须包含数字与字母且不少于6位");
                    } else {
                        ShowDialog.startProgressDialog(ResetPassdword.this, "正在找回密码！请稍后...");
                        changepwd();
                    }
                }
        }
    }

    /**
     * Each call resets time to 90 and creates a new Timer. Its task first runs after one second
     * and then every second, sending 4100 before it decrements time.
     */
    public void delay() {
        time = 90;
        timer = new Timer();
        btngetcode.setEnabled(false);
        timer.schedule(new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(4100);
                time--;
            }

        }, 1000, 1000);
    }

    /**
     * Called when the success dialog from case 4096 is confirmed. RESULT_OK tells the calling
     * screen that the reset and login finished.
     */
    @Override
    public void Ontrueclik(int type) {
        super.Ontrueclik(type);
        setResult(RESULT_OK);
        ResetPassdword.this.finish();
    }

    /**
     * Posts the phone and the MD5 password. On "00", resData is decrypted with Des3, using the
     * device UUID as the key, and parsed into a Member, whose fields are saved as the logged-in
     * state. Any other code sends 36864.
     */
    public void userLogin(String phone, String password) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("uname", phone);
        params.put("passwd", MD5Util.getMD5(password));
        params.put("checkValue", CommentUtil.getUUID(this));
        JSONObject resultobj = HttpUtil.Post("bFPlatCustomerSafeLoginNew.do", params);
        String resultCode = resultobj.getString("returncode");
        errorlog = resultobj.getString("returnmsg");
        if (resultCode.equals("00")) {
            String jsonStr = Des3.decodehex(resultobj.optString("resData"), CommentUtil.getUUID(this));
            JSONObject resultJson = new JSONObject(jsonStr);
            member = new Member(resultJson);
            editor.putInt("islogin", 1);
            editor.putString("userid", member.userid);
            editor.putString("username", member.username);
            editor.putString("headImg", member.logo_img);
            editor.putString("nickname", member.nickname);
            editor.putString("userphone", userphone);
            // Any saved password is removed, and ischeck is set to "0".
            editor.remove("userpsw");
            editor.putString("ischeck", "0");
            // commit writes synchronously on this worker thread, so the login state is stored
            // before 4096 shows the success dialog.
            editor.commit();
            handler.sendEmptyMessage(4096);
        } else {
            handler.sendEmptyMessage(36864);
        }
    }

}
