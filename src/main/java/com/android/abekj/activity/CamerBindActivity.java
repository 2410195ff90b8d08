/*
 * Drives pairing of a camera onto a Wi-Fi network. onCreate reads the SSID and password extras,
 * raises media volume to its maximum, starts a 90-second countdown and hands the credentials to
 * the binder manager's beginWork. The bind listener handles the outcome; on success it sets the
 * camera's volumes and posts the customer and camera ids to the server on a worker thread. The
 * timer thread and the worker thread both reach the UI through one Handler keyed by the codes
 * 4096, 4098 and 4100, and onDestroy stops the binder work, detaches the listener and cancels the
 * timer.
 */
package com.android.abekj.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.hmkj.camer.ErrHandler;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.RoundProgressBar;
import com.android.ibeierbuy.R;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmBindListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CamerBindActivity extends BaseActivity implements View.OnClickListener {
    ImageButton myshop_back;
    RoundProgressBar roundpb;
    Button btn_next;
    Timer mTimer;
    String wifissid, wifipsw;
    private String errorLog;
    LinearLayout tiplay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camerbind_main);

        initBarUtils.setWindowImmersiveState(this);
        this.onResume();
        iniview();
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Flag 0 sets the music stream to its maximum without showing the system volume UI.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        delay();

        xmSystem = XmSystem.getInstance();
        xmBinderManager = xmSystem.xmGetBinderManager();
        // The listener is attached before beginWork below, so every bind callback lands in
        // xmBindListener.
        xmBinderManager.setOnBindListener(xmBindListener);
        intent = getIntent();
        // getExtras() must be non-null here; both credentials come from the Intent that started
        // this activity.
        wifissid = intent.getExtras().getString("wifissid");
        wifipsw = intent.getExtras().getString("wifipsw");
        xmBinderManager.beginWork(getApplicationContext(), wifissid, wifipsw);
    }

    IXmSystem xmSystem;
    IXmBinderManager xmBinderManager;
    Intent intent;

    private void iniview() {
        myshop_back = (ImageButton) findViewById(R.id.myshop_back);
        myshop_back.setOnClickListener(this);
        roundpb = (RoundProgressBar) findViewById(R.id.rounpb);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        tiplay = (LinearLayout) findViewById(R.id.tiplay);
        tiplay.setOnClickListener(this);
    }

    /**
     * Seconds left in the countdown; the timer thread decrements it and the Handler reads it on
     * the main thread.
     */
    private int time;

    public void delay() {
        // Cancelling any earlier timer keeps repeated calls from running two countdowns at once.
        if (mTimer != null) mTimer.cancel();

        time = 90;
        mTimer = new Timer();
        // The first tick comes after 1000 ms, then one every 1000 ms; each tick decrements time
        // and posts 4100, so after 90 ticks time reaches 0 and the Handler finishes the activity.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                time--;
                handler.sendEmptyMessage(4100);

            }
        }, 1000, 1000);
    }

    /**
     * Switches on every listed tip-sound type; the map is the switch argument of
     * xmSetVolumeSwitchAndValues.
     */
    private HashMap<XmVolume.TipVolumeType, Boolean> setVolumSwitchHaskMap() {
        HashMap<XmVolume.TipVolumeType, Boolean> map = new HashMap<>();
        map.put(XmVolume.TipVolumeType.StreamType, true);
        map.put(XmVolume.TipVolumeType.Welcome, true);
        map.put(XmVolume.TipVolumeType.NetConnect, true);
        map.put(XmVolume.TipVolumeType.NetConnectErr, true);
        map.put(XmVolume.TipVolumeType.UpgradeStart, true);
        map.put(XmVolume.TipVolumeType.UpgradeSuc, true);
        map.put(XmVolume.TipVolumeType.SsidInput, true);
        map.put(XmVolume.TipVolumeType.DingDong, true);
        map.put(XmVolume.TipVolumeType.PswErr, true);
        return map;
    }

    /**
     * Sets intercom, mic and tip volume to 100 for the given camera id; the result is only logged
     * or passed to ErrHandler and does not hold back the server request that follows.
     */
    private void SetVolume(int cameraId) {
        HashMap<XmVolume.VolumeValueType, Integer> map = new HashMap<>();
        map.put(XmVolume.VolumeValueType.IntercomVolume, 100);
        map.put(XmVolume.VolumeValueType.MicVolume, 100);
        map.put(XmVolume.VolumeValueType.TipVolume, 100);
        xmSystem.xmGetInfoManager(cameraId).xmSetVolumeSwitchAndValues(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                CLog.e("---------------", "声音设置成功");

            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                ErrHandler.handleError(CamerBindActivity.this, xmErrInfo);
            }
        }, map, setVolumSwitchHaskMap());
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message, countdown ticks included, dismisses any progress dialog shown through
            // ShowDialog.
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                case 4096:// 添加设备成功
                    Toast.makeText(CamerBindActivity.this, "添加成功！", Toast.LENGTH_LONG).show();
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 4098:// 添加设备失败
                    // errorLog holds the server's returnmsg set by UnThread; when it is empty a
                    // fixed retry message is shown instead.
                    Toast.makeText(CamerBindActivity.this, Stringutil.isEmptyString(errorLog) ? "请求错误，请重新绑定" : errorLog, Toast.LENGTH_LONG).show();
                    break;
                case 4100:// 倒计时刷新
                    // At 0 the count is reset to 90 and the activity closes; otherwise, e.g. time
                    // 45, the ring is set to 45 and its label to "45".
                    if (time <= 0) {
                        time = 90;
                        finish();
                    } else {
                        roundpb.setProgress(time);
                        roundpb.setText(time + "");
                    }
                    break;
                default:
                    break;
            }
        }
    };


    OnXmBindListener xmBindListener = new OnXmBindListener() {

        @Override
        public void addedSuccess(XmDevice xmDevice) {
            // Each callback calls exitAllWork first so the binder stops before the outcome is
            // handled.
            xmBinderManager.exitAllWork();
            CLog.e("-------------", "摄像机绑定成功" + xmDevice.getmCameraId());
            SetVolume(xmDevice.getmCameraId());
            // The server request runs on its own thread because Android forbids network I/O on the
            // main thread.
            Unbincamera(xmDevice);
        }

        @Override
        public void onDevConnectMgrErr(String cameraId) {
            xmBinderManager.exitAllWork();
            ToastUtil.toastShort(CamerBindActivity.this, "服务器连接失败");
            Log.e("AAAAA", "onDevConnectMgrErr");
            // Failure callbacks cancel the countdown, so the activity stays open with the message
            // instead of closing on its own.
            if(mTimer != null)mTimer.cancel();
        }

        @Override
        public void addErr(String cameraId, XmErrInfo errInfo) {
            xmBinderManager.exitAllWork();
            ErrHandler.handleError(CamerBindActivity.this, errInfo);
            if(mTimer != null)mTimer.cancel();
        }

        @Override
        public void addedByOther(String message, String account) {
            xmBinderManager.exitAllWork();
            ToastUtil.toastShort(CamerBindActivity.this, "已被他人绑定");
            if(mTimer != null)mTimer.cancel();
            Log.e("AAAAA", "addedByOther");
        }

        @Override
        public void addedBySelf(String message, String account) {
            xmBinderManager.exitAllWork();
            ToastUtil.toastShort(CamerBindActivity.this, "已被自己绑定");
            if(mTimer != null)mTimer.cancel();
        }
    };

    private void btn_next() {
        btn_next.setVisibility(View.GONE);
        // Only the sending step is stopped; the listener stays attached and can still report a
        // result.
        xmBinderManager.exitSendWork();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myshop_back:
                finish();
                break;
            case R.id.btn_next:
                btn_next();
                break;
            case R.id.tiplay:
                finish();
                break;

            default:
                break;
        }
    }

    private void Unbincamera(final XmDevice xmDevice) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    UnThread(xmDevice);
                } catch (Exception e) {
                    // Any exception, network error or missing JSON key alike, is reported to the
                    // UI as 4098.
                    handler.sendEmptyMessage(4098);
                }
            }
        }).start();
    }

    public void UnThread(XmDevice xmDevice) throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        // customer_id comes from userid, which this class uses but does not declare.
        map.put("customer_id", userid);
        map.put("camera_id", xmDevice.getmCameraId() + "");
        map.put("status", "1");
        JSONObject jsonObject = HttpUtil.Post("unBindCameraByCustomerId.do", map);
        // getString throws when a key is absent, which the caller turns into message 4098.
        String returncode = jsonObject.getString("returncode");
        errorLog = jsonObject.getString("returnmsg");
        // Only the exact code "00" counts as success; any other code shows errorLog through 4098.
        if (returncode.equals("00")) {//更换设备成功
            handler.sendEmptyMessage(4096);
        } else {//更换设备失败
            handler.sendEmptyMessage(4098);
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping both kinds of work and clearing the listener keeps callbacks from reaching a
        // destroyed activity; cancelling the timer stops further 4100 messages.
        xmBinderManager.exitSendWork();
        xmBinderManager.exitAllWork();
        xmBinderManager.setOnBindListener(null);
        if (mTimer != null) mTimer.cancel();
        super.onDestroy();
    }

}
