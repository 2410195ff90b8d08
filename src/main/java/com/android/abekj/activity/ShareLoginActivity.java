/*
 * Runs a sign-up screen: the user asks for an SMS verification code, types the code and a
 * password, and the app registers the account and then logs in with the same credentials. Network
 * calls run on background threads, and each one reports back to the main-thread handler with an
 * integer message code. The shared errorlog field holds the server's last returnmsg, and the
 * handler shows it in toasts. A location fix is requested once, after the location permission is
 * granted, and its province, city and district go with the registration. On success the login
 * result is written to editor and a success alert is shown.
 */
package com.android.abekj.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.Des3;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.LocationService;
import com.android.hmkj.util.MD5Util;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ThreadManager;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ShareLoginActivity extends BaseActivity implements View.OnClickListener {
    private Button btnruexit, btngetcode;
    EditText usercode, userpdw1;
    private Button savebtn, userxybtn;
    /**
     * Written by whichever background request finished last and read later on the main thread, so
     * a toast shows the most recent server message.
     */
    private String errorlog;
    Timer timer;
    /**
     * Seconds left on the resend countdown; the timer thread decrements it and the handler reads
     * it.
     */
    private int time;
    private Member member;
    private LocationService locationService;
    /**
     * Stays null until the first location callback; registration sends empty strings for the
     * region fields while it is null.
     */
    public BDLocation loca;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.sharelogin_main);
        initBarUtils.setSystemBar(this, R.color.white);
        show();

        // Request code 1 is the only one permissionSuccess acts on, so location starts only after
        // this request is granted.
        requestPermission(new String[]{"android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"}, 1);
    }


    @Override
    public void permissionSuccess(int code) {
        super.permissionSuccess(code);
        if (code == 1) {
            locavoid();
        }
    }

    /**
     * Registers the listener before start(), so the first fix cannot be missed.
     */
    private void locavoid() {
        locationService = ((SpaceApplication) getApplication()).locationService;
        locationService.registerListener(mListener);

        ThreadManager.getMainHandler().post(new Runnable() {
            public void run() {
                locationService.start();

            }
        });
    }

    /**
     * Takes one fix and then unregisters and stops the service, so loca is set once per screen and
     * is not updated later.
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (locationService != null) {
                locationService.unregisterListener(mListener);
                locationService.stop();
            }
            CLog.e("分享注册定位结果", "---------------------定位成功");
            loca = location;
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    };

    /**
     * Binds views and listeners; the text watcher is added to both fields so the save button
     * reacts to edits in either one.
     */
    void show() {

        userxybtn = (Button) findViewById(R.id.userxybtn);
        userxybtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(ShareLoginActivity.this, X5WebAct.class);
                intent.putExtra("linkurl", "https://api.shop.example/agreement.html");
                intent.putExtra("titlename", "示例用户注册协议");
                startActivity(intent);
            }
        });

        userpdw1 = (EditText) findViewById(R.id.userpdw1);
        usercode = (EditText) findViewById(R.id.regstcode);
        savebtn = (Button) findViewById(R.id.savebtn);
        savebtn.setOnClickListener(this);
        btnruexit = (Button) findViewById(R.id.btnruexit);
        btnruexit.setOnClickListener(this);
        btngetcode = (Button) findViewById(R.id.btngetcode);
        btngetcode.setOnClickListener(this);

        usercode.addTextChangedListener(watcher);
        userpdw1.addTextChangedListener(watcher);
    }

    /**
     * Runs the SMS request off the main thread; any exception becomes message 4101, which resets
     * the code button.
     */
    public void sendmsg() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SendSms();
                } catch (Exception e) {
                    handler.sendEmptyMessage(4101);
                }
            }
        }).start();
    }

    /**
     * Both outcomes end up on the handler: 4100 keeps the countdown going, and 4101 cancels it and
     * shows errorlog.
     */
    private void SendSms() throws Exception {
        Map<String, String> objMap = new HashMap<String, String>();
        objMap.put("uname", userphone);
        JSONObject jsonMap = HttpUtil.Post("verifyBFAppRegCode.do", objMap);
        String retcode = jsonMap.getString("returncode");
        errorlog = jsonMap.getString("returnmsg");
        // On success the server's message is shown as a toast, with a fallback text when it is
        // empty.
        if (retcode.equals("00")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(ShareLoginActivity.this, Stringutil.isEmptyString(errorlog) ? "请求异常！请刷新" : errorlog);
                }
            });
            handler.sendEmptyMessage(4100);
        } else {
            handler.sendEmptyMessage(4101);
        }
    }

    /**
     * Every message first dismisses the progress dialog, even ones that were not sent while a
     * dialog was showing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ShowDialog.stopProgressDialog();
            switch (msg.what) {

                case 4097:
                    ShowAlter("会员注册", "恭喜注册成功\n" + "欢迎进入示例商城", "", "确定", false, 0);
                    break;
                // Comes from the timer every second and once from a successful SMS request, and
                // shows the current time, for example "(57S)". When time reaches 0 or less, the
                // label and button are restored and the timer is cancelled.
                case 4100:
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
                // Failure path for the SMS request. It stops the countdown at once, so the user
                // can ask for a new code.
                case 4101:
                    btngetcode.setText("获取验证码");
                    btngetcode.setEnabled(true);
                    if (timer != null) {
                        timer.cancel();
                    }
                    Toast.makeText(ShareLoginActivity.this, Stringutil.isEmptyString(errorlog) ? "请求异常！请刷新" : errorlog, Toast.LENGTH_SHORT).show();
                    break;

                // Generic failure for registration and login; only the server message, or the
                // fallback text, is shown.
                case 36864:
                    Toast.makeText(ShareLoginActivity.this, Stringutil.isEmptyString(errorlog) ? "请求异常！请刷新" : errorlog, Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    /**
     * Restarts the count at 90 with a first tick after 1000 ms and then one every 1000 ms, so the
     * button stays disabled for about 90 seconds unless message 4101 cancels it early.
     */
    public void delay() {
        time = 90;
        timer = new Timer();
        btngetcode.setEnabled(false);
        usercode.setEnabled(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(4100);
                // The decrement runs on the timer thread after the message is queued, so the label
                // may show the value before or after this tick.
                time--;
            }
        }, 1000, 1000);
    }

    /**
     * Enables the save button and gives it the light background only while both the code and the
     * password are non-empty.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (usercode.getText().toString().length() != 0 && userpdw1.getText().toString().length() != 0) {
                savebtn.setBackgroundResource(R.drawable.login_light_back);
                savebtn.setEnabled(true);
            } else {
                savebtn.setBackgroundResource(R.drawable.login_gray_back);
                savebtn.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void Ontrueclik(int code) {

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnruexit:
                this.finish();
                break;
            case R.id.btngetcode:
                // The countdown starts before the request is sent, so the button is disabled right
                // away even if the request later fails.
                delay();
                sendmsg();
                break;
            case R.id.savebtn:
                // Empty fields are checked before the password format, so an empty password gets
                // the "no empty items" message.
                if (userpdw1.getText().length() == 0 || usercode.getText().length() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShareLoginActivity.this);
                    builder.setTitle("注册").setMessage("不能有空项").setPositiveButton("提示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();

                    return;
                } else if (!CommentUtil.isLetterDigit(userpdw1.getText().toString())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShareLoginActivity.this);
                    builder.setTitle("注册").setMessage("密码应包含字母与数字且不少于6位").setPositiveButton("提示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                    return;
                } else if (usercode.getText().length() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShareLoginActivity.this);
                    builder.setTitle("注册").setMessage("验证码不能为空").setPositiveButton("提示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    }).show();
                    return;
                }
                SaveMember();

                break;
        }

    }

    /**
     * Shows a progress dialog that the handler dismisses on the next message it handles.
     */
    public void SaveMember() {

        ShowDialog.startProgressDialog(ShareLoginActivity.this, "正在验证中，请稍后");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SaveMemberThread();
                } catch (Exception e) {
                    handler.sendEmptyMessage(36864);
                }
            }
        }).start();
    }

    /**
     * Registration request. On "00" it starts the login on a new thread, and on any other code it
     * sends 36864.
     */
    private void SaveMemberThread() throws Exception {
        Map<String, String> objMap = new HashMap<String, String>();
        objMap.put("uname", userphone);
        // Only the MD5 digest of the password is sent; userLogin hashes the same plain text again,
        // so the two digests match.
        objMap.put("passwd", MD5Util.getMD5(userpdw1.getText().toString()));
        objMap.put("verifyCode", usercode.getText().toString());
        // Reads loca into a local once, so every region field uses the same fix even if the
        // listener sets loca during the request.
        BDLocation curLoca = loca;
        objMap.put("province", curLoca != null ? curLoca.getProvince() : "");
        objMap.put("city", curLoca != null ? curLoca.getCity() : "");
        objMap.put("area", curLoca != null ? curLoca.getDistrict() : "");
        JSONObject jsonMap = HttpUtil.Post("shareBFPlatformCustomerSetNewPwd_xls_V1_1.do", objMap);
        String retcode = jsonMap.getString("returncode");
        errorlog = jsonMap.getString("returnmsg");
        if (retcode.equals("00")) {
            // Login runs on its own thread; its exceptions are printed and reported as 36864, so
            // the user still sees a failure toast.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        userLogin(userphone, userpdw1.getText().toString());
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

    /**
     * Sends the login request and, on "00", decrypts resData into a Member and saves the session
     * fields through editor before sending 4097.
     */
    public void userLogin(String username, String pwd) throws Exception {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("uname", username);
        hashMap.put("passwd", MD5Util.getMD5(pwd));
        // The same CommentUtil.getUUID value is sent as checkValue and used below as the Des3 key,
        // so both calls must return the same value.
        hashMap.put("checkValue", CommentUtil.getUUID(this));
        JSONObject jsonMap = HttpUtil.Post("bFPlatCustomerSafeLoginNew.do", hashMap);
        String retcode = jsonMap.getString("returncode");
        errorlog = jsonMap.getString("returnmsg");
        // 如果调用接口成功，则进行存储对象数
        if (retcode.equals("00")) {
            String json = jsonMap.optString("resData");
            // Des3.decodehex must return JSON text; a bad payload throws here, before any field is
            // saved.
            JSONObject res = new JSONObject(Des3.decodehex(json, CommentUtil.getUUID(this)));
            member = new Member(res);
            editor.putInt("islogin", 1); // 登录成功
            editor.putString("userid", member.userid);
            editor.putString("username", member.username);
            editor.putString("headImg", member.logo_img);
            editor.putString("nickname", member.nickname);
            editor.putString("userphone", userphone);
            // Removes any stored password, so only the fields written above remain for this
            // session.
            editor.remove("userpsw");
            editor.putString("ischeck", "0");
            // commit() writes synchronously on this background thread, so the values are saved
            // before the success alert is triggered.
            editor.commit();
            handler.sendEmptyMessage(4097);
        } else {
            handler.sendEmptyMessage(36864);
        }
    }

}
