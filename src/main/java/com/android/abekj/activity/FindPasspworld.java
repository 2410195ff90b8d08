/*
 * Resets an account's login password using the phone number and an SMS verification code, then
 * stores the new credentials and returns RESULT_OK. Location permission is requested on creation,
 * and once it is granted a single location fix is kept in loca and later sent as province, city
 * and area. The code button checks the phone number, starts a 90-second countdown and requests the
 * SMS on a worker thread. The confirm button checks the input and opens a dialog whose callback
 * runs resetPsw on another thread. Worker threads report back only through handler messages and
 * the shared resultStr field.
 */
package com.android.abekj.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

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

public class FindPasspworld extends BaseActivity implements View.OnClickListener {
    private EditText newPassWord, usercode, edphone;// 验证码

    private Button ok, btngetcode;
    /**
     * Seconds left on the code-button countdown; delay sets it and the timer thread decrements it
     * after each 4100 tick.
     */
    private int time;
    /**
     * Each delay call creates a new timer, and the handler cancels it when the countdown ends or
     * the SMS request fails.
     */
    private Timer timer;

    private ImageButton reppd_back;
    /**
     * Stays null until the first location callback; until then resetPsw sends empty strings for
     * province, city and area.
     */
    public BDLocation loca;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.findpassd_main);
        initBarUtils.setWindowImmersiveState(this);

        //权限检查
        requestPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);

        newPassWord = findViewById(R.id.new_psw);
        ok = findViewById(R.id.resetpsw_ok);

        btngetcode = findViewById(R.id.btngetcode);
        btngetcode.setOnClickListener(this);

        usercode = findViewById(R.id.usercode);
        edphone = findViewById(R.id.edphone);
        reppd_back = findViewById(R.id.reppd_back);
        //上一步按钮监听
        reppd_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dialog id 10 is what Ontrueclik matches to finish the activity; the back key
                // shows the same dialog.
                ShowAlter("提示", "完善资料尚未完成,是否继续?", "继续完善", "退出", true, 10);

            }
        });
        //确认绑定
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The phone check runs before the code and password checks, so only the first
                // failing field is reported and no dialog opens.
                if (Stringutil.isEmptyString(edphone.getText().toString()) || !CommentUtil.isMobilePhoneNumber(edphone.getText().toString())) {
                    ToastUtil.showToast(FindPasspworld.this, "请输入正确的手机号");
                    return;
                }

                if (Stringutil.isEmptyString(usercode.getText().toString())) {
                    ToastUtil.showToast(FindPasspworld.this, "请输入正确的验证码");
                    return;
                }
                String psw = newPassWord.getText().toString().trim();
                if (psw.equals("")) {
                    Toast.makeText(FindPasspworld.this, "登录密码不能为空!", Toast.LENGTH_SHORT).show();
                } else if (!CommentUtil.isLetterDigit(psw)) {
                    Toast.makeText(
                            FindPasspworld.this, "密码必须包含数字与字母且不少于6位",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Dialog id 0 is what Ontrueclik matches to start resetPsw, so the request is
                    // sent only after the user confirms.
                    ShowAlter("提示", "立即绑定该手机吗?", "取消", "确定", true, 0);
                }

            }
        });
    }

    @Override
    public void permissionSuccess(int requestcode) {
        super.permissionSuccess(requestcode);
        // Only request code 1, the location request made in onCreate, starts locating.
        if (requestcode == 1)
            locavoid();
    }

    /**
     * 百度地图
     */
    private LocationService locationService;

    /**
     * Takes the shared LocationService from SpaceApplication, registers mListener, then starts the
     * service through the main-thread handler.
     */
    private void locavoid() {
        // 获取地图定位服务
        locationService = ((SpaceApplication) getApplication()).locationService;
        // 注册监听
        locationService.registerListener(mListener);
        // 提交参数
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                locationService.start();
            }
        });

    }

    //定位的回调方法
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Unregistering and stopping on the first callback means only one fix is taken, and
            // every later reset reuses it.
            if (locationService != null) {//百度定位注销
                locationService.unregisterListener(mListener); //注销掉监听
                locationService.stop(); //停止定位服务
            }
            CLog.e("三方绑定手机号定位结果", "---------------------定位成功");
            loca = location;
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
        }
    };

    //对话框按钮回调
    @Override
    public void Ontrueclik(int arg0) {
        super.Ontrueclik(arg0);
        // Id 0 comes from the confirm dialog; id 10 comes from the back-button dialog and the back
        // key.
        if (arg0 == 0) {//绑定手机
            // handleMessage closes this progress dialog for every message, so both the 4097 and
            // 4099 paths dismiss it.
            ShowDialog.startProgressDialog(this, "请稍后...");
            new Thread(new Runnable() {
                public void run() {
                    try {
                        resetPsw();
                    } catch (Exception e) {
                        // Any exception, whether from the network, the JSON parsing or the
                        // decoding, becomes 4099; the handler then shows resultStr, or a generic
                        // text if it is empty.
                        handler.sendEmptyMessage(4099);
                    }
                }
            }).start();
        } else if (arg0 == 10) {//完善资料
            finish();
        }
    }

    /**
     * Latest server returnmsg; the worker threads write it and handleMessage reads it for its
     * toasts.
     */
    private String resultStr;

    /**
     * 重置密码
     *
     * @throws Exception
     */
    public void resetPsw() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        // Type 2, together with uname and verifyCode, marks the SMS-code reset; FindUserPasspworld
        // sends type 1 with the old password instead.
        params.put("type", "2");
        params.put("uname", edphone.getText().toString());
        params.put("verifyCode", usercode.getText().toString());

        params.put("province", loca != null ? loca.getProvince() : "");
        params.put("city", loca != null ? loca.getCity() : "");
        params.put("area", loca != null ? loca.getDistrict() : "");

        params.put("customer_id", userid);
        // Only the MD5 digest of the new password is sent, while the raw text is what gets stored
        // as userpsw below.
        params.put("newPwd", MD5Util.getMD5(newPassWord.getText().toString()));
        // The same getUUID value is sent as checkValue and used below as the Des3 key for resData.
        params.put("checkValue", CommentUtil.getUUID(this));
        JSONObject result = HttpUtil.Post(
                "modifyBFPlatformCustomerPwdSafeNew_xls_V1_1.do", params);
        // getString throws if returncode or returnmsg is missing, and the caller turns that into
        // message 4099.
        String code = result.getString("returncode");
        resultStr = result.getString("returnmsg");
        if (code.equals("00")) {
            editor.putString("userphone", edphone.getText().toString());
            // resData is hex-decoded with Des3 under the checkValue key and parsed as JSON, and
            // its id replaces the stored userid.
            JSONObject o = new JSONObject(Des3.decodehex(result.optString("resData"), CommentUtil.getUUID(this)));

            editor.putString("userid", o.optString("id"));
            editor.putString("userpsw", newPassWord.getText().toString());
            editor.putString("ischeck", "1");
            editor.putInt("islogin", 1);
            // commit writes the preferences synchronously on this worker thread, so they are saved
            // before the success message makes the activity finish.
            editor.commit();
            handler.sendEmptyMessage(4097);
        } else {
            handler.sendEmptyMessage(4099);
        }

    }

    @Override
    public void onClick(View arg0) {

        switch (arg0.getId()) {
            case R.id.btngetcode:
                // Same phone check as the confirm button; an invalid number starts neither the
                // countdown nor the request.
                if (Stringutil.isEmptyString(edphone.getText().toString()) || !CommentUtil.isMobilePhoneNumber(edphone.getText().toString())) {
                    ToastUtil.showToast(this, "请输入正确的手机号");
                    return;
                }
                // The countdown starts before the request so the button is disabled at once; a
                // failed request sends 4101, which re-enables it.
                delay();
                sendmsg();
                break;
        }

    }

    public void sendmsg() {
        new Thread(new Runnable() {
            public void run() {
                try {

                    SendSms();
                } catch (Exception e) {

                    handler.sendEmptyMessage(4101);
                }
            }
        }).start();
    }

    private void SendSms() throws Exception {


        // 发送验证码
        Map<String, String> params = new HashMap<String, String>();
        params.put("uname", edphone.getText().toString());

        JSONObject result = HttpUtil
                .Post("verifyBFAppRegCode.do", params);
        // 解析结果
        String code = result.getString("returncode");
        resultStr = result.getString("returnmsg");
        if (code.equals("00")) {



            // On success the server message is shown as a toast, and an extra 4100 is sent to
            // refresh the countdown text right away.
            FindPasspworld.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(FindPasspworld.this, Stringutil.isEmptyString(resultStr) ? "请求异常！请刷新" : resultStr);
                }
            });
            handler.sendEmptyMessage(4100);
        } else {

            handler.sendEmptyMessage(4101);
        }
    }


    /**
     * Created on the main thread, so handleMessage runs there; every message first dismisses the
     * progress dialog, timer ticks included.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                // Success: shows the server message, sets RESULT_OK for the caller and closes the
                // screen.
                case 4097:
                    Toast.makeText(FindPasspworld.this, resultStr, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 4099:
                    Toast.makeText(
                            FindPasspworld.this,
                            Stringutil.isEmptyString(resultStr) ? "请求异常!请刷新"
                                    : resultStr, 0).show();
                    break;
                case 4100:
                    //倒计时刷新按钮
                    btngetcode.setEnabled(false);
                    btngetcode.setBackgroundResource(R.drawable.btn_false_norads);
                    // The text steps down from about (90S) once per second; once time reaches 0 or
                    // less, the button is restored and the timer is cancelled.
                    btngetcode.setText("(" + time + "S" + ")");
                    if (time <= 0) {
                        btngetcode.setText("获取验证码");
                        btngetcode.setBackgroundResource(R.drawable.btn_true_norads);
                        btngetcode.setEnabled(true);
                        //取消定时器
                        if (timer != null) {
                            timer.cancel();
                        }
                    }
                    break;
                // SMS request failure: restores the button at once, cancels the countdown and
                // shows the server or generic message.
                case 4101:
                    btngetcode.setBackgroundResource(R.drawable.btn_true_norads);
                    btngetcode.setText("获取验证码");
                    btngetcode.setEnabled(true);

                    //取消定时器
                    if (timer != null) {
                        timer.cancel();
                    }
                    Toast.makeText(FindPasspworld.this, Stringutil.isEmptyString(resultStr) ? "请求异常！请刷新" : resultStr, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 延时
     */
    public void delay() {
        // Ninety ticks of one second each lock the code button for 90 seconds.
        time = 90;
        timer = new Timer();//定时器

        btngetcode.setBackgroundResource(R.drawable.btn_false_norads);
        //默认不可用
        btngetcode.setEnabled(false);
        //设置编辑框可用
        usercode.setEnabled(true);
        //设置一个定时器
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so it posts to handler instead of
                // touching views, then decrements time.
                handler.sendEmptyMessage(4100);
                time--;
            }
            //延迟一秒执行，每一秒执行一次
        }, 1000, 1000);
    }

    //拦截返回键
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Back shows the same id-10 dialog as the back button instead of leaving directly, and
        // returning true consumes the key event.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ShowAlter("提示", "完善资料尚未完成,是否继续?", "继续完善", "退出", true, 10);
            return true;
        }
        return super.onKeyDown(i, keyEvent);
    }
}
