/*
 * Shows the picture for one alarm, which arrives in the launching intent under the key "alarm". If
 * a file named after the alarm's record id already exists in the alarm image folder, it is checked
 * and played; otherwise the camera's info manager is asked to download it. Download progress comes
 * through a listener registered on the system event distributor, which shows a percentage popup
 * and, on success, runs the same check-and-play step. Encrypted files whose check fails with a
 * credential error get that credential cleared once before the check repeats. The back key is held
 * back while isDownloading is set, and onDestroy unregisters the listener and stops playback.
 */
package com.android.abekj.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hmkj.camer.MdXmAlarm;
import com.android.hmkj.db.InfoDao;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmJpgCheckAck;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmAlarmDownloadListener;
import com.nordaren.core.view.decoderView.XmGlView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 告警图片下载预览界面
 */
public class CamerAlarmDownActivity extends CamerConnBaseActivity {
    private IXmSystem xmSystem;
    private MdXmAlarm curAlarm;
    private FrameLayout fm_playcontainer;

    private String alarmDir;
    private String alarmName;
    private IXmFilePlayCtrl mPlayControl;
    /**
     * Play handle returned by a successful playJpg; onDestroy passes it to stopJpg.
     */
    private int playId;
    private Button alarm_back;
    private XmGlView xmGlView;
    private InfoDao dao;
    private LinearLayout deletbtn;
    /**
     * Set by the download request's onSuccess callback and cleared by its error callbacks or by
     * DownLoadProgressListener's onSuc/onFai; while true, onKeyDown swallows the back key.
     */
    private boolean isDownloading;
    TextView tvtitle;
    /**
     * Kept in a field so unregisterDownLoadListener removes the same instance that was registered.
     */
    private DownLoadProgressListener downLoadProgressListener;
    /**
     * One-shot guards for checkJpg: once set, a repeated credential error of the same kind stops
     * instead of retrying, for the rest of the activity's life.
     */
    private boolean accountReset;
    private boolean pswReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cameralarmdown_main);
        initView();
        initBarUtils.setWindowImmersiveState(CamerAlarmDownActivity.this);
        dao = new InfoDao(this);
        // When the extra is absent, curAlarm stays null and neither alarmName nor the title is set
        // below.
        curAlarm = (MdXmAlarm) getIntent().getSerializableExtra("alarm");
        xmSystem = XmSystem.getInstance();
        mPlayControl = xmSystem.xmGetFilePlayController();
        if (curAlarm != null) {
            // The record id is the file base name, so an alarm with record id 42 always maps to
            // 42.jpg inside alarmDir, both for the existence check and for the download target.
            alarmName = curAlarm.getmRecordId() + "";
            tvtitle.setText(int2String(curAlarm.getmBeginTime()));
        }
        alarmDir = getAlarmPicPath();
        // Registered before any download starts, so no progress or completion event for this
        // screen is missed.
        registerDownLoadListener();
        File alarmFile = new File(alarmDir + File.separator + alarmName + ".jpg");
        if (alarmFile.exists()) {// 已存在直接播放
            checkJpg();
        } else {// 否则下载
            downloadPic();
        }
    }

    private void registerDownLoadListener() {
        downLoadProgressListener = new DownLoadProgressListener();
        xmSystem.xmGetSysEventDistributor().registerOnAlarmDownListener(downLoadProgressListener);
    }
    private void unregisterDownLoadListener() {
        xmSystem.xmGetSysEventDistributor().unregisterOnAlarmDownListener(downLoadProgressListener);
    }

    private void initView() {
        tvtitle = (TextView) findViewById(R.id.tvtitle);
        alarm_back = (Button) findViewById(R.id.alarm_back);
        alarm_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        deletbtn = (LinearLayout) findViewById(R.id.deletbtn);
        deletbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes this alarm from the local database; if no alarms remain for the date in
                // chosedata, that date's entry for userid is removed as well, before the screen
                // closes.
                dao.deleteAlarm(curAlarm);
                List<MdXmAlarm> mlist = dao.searchAlarmsBydate(chosedata);
                if (mlist.size() == 0) {
                    dao.deleteDate(userid, chosedata);
                }
                finish();
            }
        });
        // The GL view fills the container and is the surface that playJpg draws the picture into.
        xmGlView = new XmGlView(this,null);
        fm_playcontainer = (FrameLayout) findViewById(R.id.fm_playcontainer);
        fm_playcontainer.addView(xmGlView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Copies the stored alarm's fields one by one into the SDK's XmAlarm model, then asks the info
     * manager of that alarm's camera to save the picture as alarmName inside alarmDir. The
     * callbacks here only update isDownloading and toast errors; the file is played only after
     * DownLoadProgressListener.onSuc runs checkJpg.
     */
    private void downloadPic() {
        IXmInfoManager xmInfoManager = xmSystem.xmGetInfoManager(curAlarm.getmCameraId());
        com.nordaren.core.model.XmAlarm alal = new XmAlarm();
        alal.setmAlarmCode(curAlarm.getmAlarmCode());
        alal.setmAlarmMode(curAlarm.getmAlarmMode());
        alal.setmAlarmType(curAlarm.getmAlarmType());
        alal.setmBeginTime(curAlarm.getmBeginTime());
        alal.setmCameraId(curAlarm.getmCameraId());
        alal.setmCcid(curAlarm.getmCcid());
        alal.setmClientId(curAlarm.getmClientId());
        alal.setmRecordId(curAlarm.getmRecordId());
        alal.setmTfState(curAlarm.getmTfState());
        alal.setmEndTime(curAlarm.getmEndTime());
        alal.setmDeviceId(curAlarm.getmDeviceId());
        xmInfoManager.xmDownloadAlarmPic(
                alarmDir, alarmName, alal, new OnXmAlarmDownloadListener() {
                    @Override
                    public void onSuccess() {
                        isDownloading = true;
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        isDownloading = false;
                        // The SDK may call back off the main thread, so each toast is posted
                        // through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.toastShort(CamerAlarmDownActivity.this,
                                        "图片不存在");
                            }
                        });
                    }

                    @Override
                    public void onPicNotExist() {
                        isDownloading = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.toastShort(CamerAlarmDownActivity.this, "图片不存在");
                            }
                        });

                    }

                    @Override
                    public void onTfCardNotExist() {
                        isDownloading = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.toastShort(CamerAlarmDownActivity.this, "没有TF卡！");
                            }
                        });
                    }
                });
    }

    /**
     * Asks the play controller whether the saved file is encrypted and whether it decrypts with
     * the current credentials. Security type 0 plays at once, as does a passed check. Codes
     * 100001/100002 clear the camera's owner account and codes 100003/100004 clear the security
     * password, each followed by a recheck; any other code ends without playing or a message.
     */
    private void checkJpg() {
        String picPath = alarmDir + File.separator + alarmName + ".jpg";
        XmJpgCheckAck jpgCkeckAck = mPlayControl.checkAlarmJpg(curAlarm.getmCameraId(), picPath);
        if (jpgCkeckAck.getSecurityType() == 0) {//没有加密
            playJpg(picPath);
            return;
        }
        if (jpgCkeckAck.isCheckRet()) {//解密成功
            playJpg(picPath);

        } else {
            switch (jpgCkeckAck.getDecriptErrCode()) {
                case 100001://账号认证错误
                case 100002: {
                    // The flag ends the recursion: a second account error breaks out instead of
                    // clearing and checking again.
                    if (accountReset) break;
                    accountReset = true;
                    MdXmAlarm a = curAlarm;
                    if (a != null) {
                        // The account is cleared for this alarm's camera id, or for id 0 when
                        // there is no alarm.
                        mPlayControl.setOwnerAccount(a.getmCameraId(), "");
                    } else {
                        mPlayControl.setOwnerAccount(0, "");
                    }
                    // Each credential is reset and retried at most once.
                    checkJpg();
                }
                break;
                case 100003://密码错误
                case 100004: {
                    if (pswReset) break;
                    pswReset = true;
                    mPlayControl.setSecurityPsw("");
                    checkJpg();
                }
                break;
            }
        }
    }

    /**
     * A positive return is kept as the play id. Zero or a negative value means the GL player
     * failed: a toast is shown, and the file is decoded with BitmapFactory and displayed in the
     * jpg_play ImageView instead. If decoding returns null, only the toast appears.
     */
    private void playJpg(String picpath) {
        int ret = mPlayControl.playJpg(xmGlView, picpath);
        if (ret > 0) {
            playId = ret;
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.toastShort(CamerAlarmDownActivity.this,
                            "播放失败");
                }
            });
            ImageView ivJpgPlay = (ImageView) findViewById(R.id.jpg_play);
            Bitmap bmp = BitmapFactory.decodeFile(picpath);
            if (bmp != null) {
                ivJpgPlay.setVisibility(View.VISIBLE);
                ivJpgPlay.setImageBitmap(bmp);
            }
        }
    }

    /**
     * Builds <storage root>/showmoSdkDemo/alarmImg and creates it when needed, so the existence
     * check in onCreate and the download both use that folder.
     */
    public String getAlarmPicPath() {
        String path = getExternalDiretory()
                + File.separator + "showmoSdkDemo/alarmImg";
        createDirIfNotExist(path);
        return path;

    }

    /**
     * Uses the shared external storage root when it is mounted, otherwise the app's private files
     * directory; the choice is made anew on every call.
     */
    private String getExternalDiretory() {
        String status = Environment.getExternalStorageState();
        String dir = "";
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            dir = getApplicationContext().getFilesDir().getAbsolutePath();
        }
        return dir;
    }
    /**
     * Returns true whether or not the directory had to be created.
     */
    public boolean createDirIfNotExist(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps SDK progress events from reaching this activity after it is
        // destroyed; stopJpg is called only while the controller reports a picture playing.
        super.onDestroy();
        unregisterDownLoadListener();
        if (mPlayControl.isJpgPlaying()) {
            mPlayControl.stopJpg(playId);
        }
    }
    /**
     * Takes seconds, converts them to milliseconds and subtracts the current zone and DST offsets
     * before formatting in the local zone. Example at UTC+8 without DST: i = 3600 gives 3,600,000
     * − 28,800,000 = −25,200,000 ms, which formats as 01-01 01:00.
     */
    public static String int2String(int i) {
        Calendar ca = Calendar.getInstance();
        int zoneOffset = ca.get(Calendar.ZONE_OFFSET);
        int dstOffset = ca.get(Calendar.DST_OFFSET);
        long lo = Long.parseLong(String.valueOf(i)) * 1000 - (zoneOffset + dstOffset);
        Date d = new Date(lo);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        return sdf.format(d);
    }
    /**
     * Created lazily by the first progress event and set back to null when dismissed.
     */
    PopupWindow pop_progress = null;
    private void dismissProgressPop() {
        if (pop_progress != null) {
            pop_progress.dismiss();
        }
        pop_progress = null;
    }
    TextView tv;
    /**
     * Builds and shows the popup only on the first call; later calls just update the text, so 37
     * shows "37%". Because dismissProgressPop nulls the field, a later download creates a fresh
     * popup.
     */
    private void showProgressPop(int percent) {
        if (pop_progress == null) {

            View view = LayoutInflater.from(CamerAlarmDownActivity.this).inflate(R.layout.pop_progress, null);
            tv = (TextView) view.findViewById(R.id.tv_pos);
            pop_progress = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pop_progress.setFocusable(false);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            pop_progress.setBackgroundDrawable(dw);
            pop_progress.setOutsideTouchable(true);
            pop_progress.setAnimationStyle(R.style.mypopwindow_anim_style);
            // Shown centred over the play container and moved 80 px down.
            pop_progress.showAtLocation(fm_playcontainer, Gravity.CENTER, 0, 80);
            pop_progress.setOutsideTouchable(false);
        }
        tv.setText(percent + "%");
    }
    /**
     * Receives the SDK's download events for this screen. Each callback moves to the UI thread
     * because it touches views: onPos updates the popup, onSuc closes it and runs checkJpg on the
     * newly written file, and onFai closes it and shows a long toast.
     */
    private class DownLoadProgressListener implements XmSysEvent.OnXmAlarmDownAckListener {

        @Override
        public void onPos(final int percent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressPop(percent);
                }
            });

        }

        @Override
        public void onSuc() {
            isDownloading = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressPop();
                    checkJpg();
                }
            });

        }

        @Override
        public void onFai() {
            isDownloading = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressPop();
                    Toast.makeText(CamerAlarmDownActivity.this, "下载失败！", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    /**
     * Back key-down during a download shows a toast and returns false without calling super, so
     * the activity stays open; otherwise back gets the default handling. Every other key, and back
     * key-up, returns true and goes no further.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode==android.view.KeyEvent.KEYCODE_BACK
                &&event.getAction()== KeyEvent.ACTION_DOWN){
            if(isDownloading){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toastShort(CamerAlarmDownActivity.this, "正在下载,请下载完成后再退出");
                    }
                });
                return false;
            }else{
                return super.onKeyDown(keyCode, event);
            }

        }else{
            return true;
        }
    }
}
