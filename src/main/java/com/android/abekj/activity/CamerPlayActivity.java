/*
 * Runs one camera's viewing screen on top of the camera SDK controllers, covering live view,
 * playback of recorded files, push-to-talk, snapshots and recording. onCreate reads the device
 * from the intent, fetches the talk, live and playback controllers, builds the square video
 * surface and the timeline fragment, then starts live view. Timeline callbacks switch between live
 * and recorded video through Stop, Play and realPlayback, which share playId, playBackId and the
 * single glView surface. Each successful start restarts a one-second countdown that ends in a rest
 * prompt closing the screen. Stream-rate callbacks feed a three-sample average shown as KB/s, and
 * onDestroy stops playback and detaches the SDK listeners.
 */
package com.android.abekj.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.hmkj.camer.ErrHandler;
import com.android.hmkj.camer.OnTimelineCtrlListener;
import com.android.hmkj.camer.XmTimeLineFragment;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.IXmTalkManager;
import com.nordaren.core.sysInterface.OnGetDetailStreamListener;
import com.nordaren.core.sysInterface.OnStreamRateListener;
import com.nordaren.core.sysInterface.OnXmBeginTalkListener;
import com.nordaren.core.sysInterface.OnXmEndTalkListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmStartResultListener;
import com.nordaren.core.sysInterface.OnXmTalkVolumListener;
import com.nordaren.core.view.decoderView.XmGlView;
import com.nordaren.core.view.widget.talkview.XmTalkView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener for the toolbar buttons, as the playback buffering callback and
 * as the stream-rate listener for both the live and the playback controller.
 */
public class CamerPlayActivity extends CamerConnBaseActivity implements View.OnClickListener, XmSysDataDef.XmPlaybackPosCallback,
        OnStreamRateListener {

    private XmGlView glView;//播放控件
    private Button capture, Record, modebtn, voebtn, voicebtn;//截图，录像，码流方式
    private IXmSystem xmSystem;
    private IXmRealplayCameraCtrl realplayCameraCtrl;//播放控制器
    private IXmPlaybackCameraCtrl mPlaybackCtrl;
    private IXmTalkManager talkManager;
    /**
     * Id returned by a successful live start; Stop hands it back to the live controller.
     */
    private int playId;
    /**
     * Id delivered by a successful playback start; realPlayback and Stop use it to stop that
     * session.
     */
    private int playBackId;
    private XmTalkView xmtalk;//语音波浪
    private TextView tvtitle;
    private ImageButton play_back;
    private XmDevice deviceinfo;//设备
    private LinearLayout linelay;
    Timer timer;
    TextView tv;
    /**
     * Counts down once per timer tick from 300, so the rest prompt appears after about 300
     * one-second ticks of continuous viewing.
     */
    private int time;//倒计时，用于控制观看时长提示
    private FrameLayout playContent;
    private FragmentManager mFm;
    private XmTimeLineFragment mTimelineFrag;

    /**
     * 延时
     */
    public void delay() {
        // Cancelling the old timer first keeps only one countdown running when live and playback
        // starts follow each other, so every new start resets the full 300-tick budget.
        if (timer != null) {
            timer.cancel();
        }
        time = 300;
        timer = new Timer();
        // The first tick fires after 1000 ms and then every 1000 ms. The task runs on the timer
        // thread, so it only posts a message and leaves all UI work to the handler.
        timer.schedule(new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(0xC005);
                time--;
            }
        }, 1000, 1000);
    }

    /**
     * Runs on the thread that created the activity, so dialogs and views can be touched here. It
     * handles the countdown tick code and a code that stops the progress dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0xC005:
                    // Once the countdown reaches zero the timer is cancelled so the prompt is
                    // built only once. The prompt has no cancel button, and its confirm button
                    // finishes the activity.
                    if (time <= 0) {
                        if (timer != null) {
                            timer.cancel();
                        }
                        ShowAlter("提示", "客官观看时间过长，请先休息一下吧", "", "确定", false);
                    }
                    break;
                case 0xC009:
                    ShowDialog.stopProgressDialog();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order below matters. mFm must be set before initViews adds the timeline fragment,
        // initDate must fetch the controllers before regitserListener and Play use them, and Play
        // needs the glView created in initViews.
        setContentView(R.layout.camerplay_main);
        initBarUtils.setWindowImmersiveState(CamerPlayActivity.this);
        mFm = getSupportFragmentManager();
        // Both initDate and initTimeFragment read the camera id from this object, so the screen
        // must be started with a "deviceinfo" extra.
        deviceinfo = (XmDevice) getIntent().getSerializableExtra("deviceinfo");
        initDate();
        initViews();
        if (null != deviceinfo) {
            tvtitle.setText(deviceinfo.getmName());

        }
        regitserListener();
        Play();
    }


    /**
     * Fetches the talk, live and playback controllers for the device and wires the stream
     * listeners. If the online-state check fails, a connection time-out broadcast is sent for
     * other parts of the app to handle.
     */
    private void initDate() {
        xmSystem = XmSystem.getInstance();
        talkManager = xmSystem.xmGetTalkManager(deviceinfo.getmCameraId());
        xmSystem.xmGetOnlineState(deviceinfo.getmCameraId(), new OnXmSimpleListener() {
            @Override
            public void onSuc() {
            }

            @Override
            public void onErr(XmErrInfo arg0) {
                sendBroadcast(new Intent("com.showmo.mgr.connect.outtime"));
            }
        });
        realplayCameraCtrl = xmSystem.xmGetRealplayController();
        mPlaybackCtrl = xmSystem.xmGetPlaybackController();
        // Arms the one-time switch to HD that the first detailed-stream callback performs.
        isJustCreate = true;
        realplayCameraCtrl.registerOnStreamRateListener(this);
        mPlaybackCtrl.registerOnStreamRateListener(this);
        realplayCameraCtrl.setOnGetDetailStreamListener(new OnGetDetailStreamListener() {
            @Override
            public void onGetStream() {

            }

            @Override
            public void onGetDetailStream(int streamType, final int streamSize) {
                // Stream type 0 only clears the first-I-frame flag once live view is actually
                // playing.
                if (0 == streamType) {
                    if (isFirstGetIFrame) {
                        if (realplayCameraCtrl.isPlaying()) {
                            isFirstGetIFrame = false;
                        }
                    }
                }
                // Arrival of stream data is what closes the "please wait" dialog that Play opened.
                ShowDialog.stopProgressDialog();
                // Only the first stream callback after creation gets past this check. It clears
                // the flag and asks for the HD stream, so later stream callbacks just close the
                // dialog.
                if (!isJustCreate) {
                    return;
                }
                isJustCreate = false;
                realplayCameraCtrl.xmSwitchStream(XmStreamMode.ModeHd, new OnXmSimpleListener() {//切换高清
                    @Override
                    public void onSuc() {
                        modebtn.setBackground(getResources().getDrawable(R.drawable.hd));
                        CLog.e("-----------------", "高清切换成功");
                    }

                    @Override
                    public void onErr(XmErrInfo err) {
                        ErrHandler.handleError(getBaseContext(), err);
                    }
                });
            }
        });
    }

    /**
     * Builds the video surface and toolbar, then adds the timeline fragment and attaches the
     * push-to-talk touch handler.
     */
    private void initViews() {
        mStreamRateText = (TextView) findViewById(R.id.tv_main_streamrate);
        mAudioStreamRateText = (TextView) findViewById(R.id.tv_audio_main_streamrate);
        glView = new XmGlView(this, null);
        playContent = (FrameLayout) findViewById(R.id.glview);
        final FrameLayout.LayoutParams parames = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Makes the video container square, as wide and as high as the screen width minus 10
        // pixels. For example, a 1080-pixel-wide display gives a 1070 × 1070 container.
        parames.width = dm.widthPixels - 10;
        parames.height = dm.widthPixels - 10;
        playContent.setLayoutParams(parames);
        // The -1 sizes are MATCH_PARENT, so the GL surface fills the square container.
        playContent.addView(glView, -1, -1);
        capture = (Button) findViewById(R.id.captbtn);
        voicebtn = (Button) findViewById(R.id.voicebtn);
        Record = (Button) findViewById(R.id.Recordbtn);
        modebtn = (Button) findViewById(R.id.modebtn);
        voebtn = (Button) findViewById(R.id.voebtn);
        voebtn.setOnClickListener(this);
        xmtalk = (XmTalkView) findViewById(R.id.xmtalk);
        xmtalk.setWaveColor(getResources().getColor(R.color.comcolor));
        capture.setOnClickListener(this);
        Record.setOnClickListener(this);
        modebtn.setOnClickListener(this);
        linelay = (LinearLayout) findViewById(R.id.linlay);
        play_back = (ImageButton) findViewById(R.id.play_back);
        play_back.setOnClickListener(this);
        tvtitle = (TextView) findViewById(R.id.tvtitle);
        initTimeFragment();
        StrarVoice();
    }

    private void initTimeFragment() {
        FragmentTransaction ft = mFm.beginTransaction();
        // Reuses a fragment already registered under the "TimeLine" tag, for example one restored
        // by the fragment manager, so that no second timeline gets stacked in the container.
        mTimelineFrag = (XmTimeLineFragment) mFm.findFragmentByTag("TimeLine");
        if (null == mTimelineFrag) {
            mTimelineFrag = new XmTimeLineFragment();
            ft.add(R.id.timeline_container, mTimelineFrag, "TimeLine");
        } else {
            ft.show(mTimelineFrag);
        }
        ft.commit();
        // The camera id and listener are set on the instance directly, so they do not depend on
        // when the asynchronous commit runs.
        mTimelineFrag.setCurCameraId(deviceinfo.getmCameraId());
        mTimelineFrag.setOnPlaybackListener(new OnTimelineCtrlListener() {

            @Override
            public void onPlayback(XmRemoteFile file, int startOffset) {
                // Picking a point on the timeline stops live view, any playback and any recording,
                // then starts playback of that file at the chosen offset without the permission
                // check that the public onPlayback performs.
                Stop();
                realPlayback(file, startOffset);
            }

            @Override
            public void onRealplay() {
                // Returning to live is needed only when live view is not already running. Until
                // Play succeeds and unlocks it, the timeline is made untouchable.
                if (!realplayCameraCtrl.isPlaying()) {
                    mTimelineFrag.setTimelineTouchable(false);
                    mTimelineFrag.updateTimelineTipstr(R.string.real_time);
                    Stop();
                    Play();
                } else {
                    mTimelineFrag.updateTimelineTipstr(R.string.real_time);
                }
            }

            @Override
            public void onCtrlBegin() {
            }

            @Override
            public void onCtrlEnd() {
            }
        });
    }

    private void regitserListener() {
        if (mPlaybackCtrl != null) {
            mPlaybackCtrl.xmSetPlaybackCachePosListener(this);
        }
    }

    /**
     * Does nothing while either controller is playing, so callers must call Stop first to switch
     * from playback back to live.
     */
    private void Play() {
        if (realplayCameraCtrl.isPlaying()) {
            return;
        }
        if (mPlaybackCtrl.isPlaying()) {
            return;
        }
        ShowDialog.startProgressDialog(this, "请稍后...");
        realplayCameraCtrl.xmStart(glView, deviceinfo.getmCameraId(), new OnXmStartResultListener() {

            @Override
            public void onStartSuc(boolean isMain, int opId, int playId) {
                // On success the timeline is unlocked and centred on the current time, and the
                // countdown restarts.
                mTimelineFrag.setTimelineTouchable(true);
                mTimelineFrag.setTimelineCenterTimeToCur();
                mTimelineFrag.updateTimelineTipstr(R.string.real_time);
                // Stop() later passes playId to xmStop.
                CamerPlayActivity.this.playId = playId;
                delay();
            }

            @Override
            public void onStartErr(XmErrInfo err) {
                // The progress dialog must be closed here, because without stream data the
                // detailed-stream callback that normally closes it never fires.
                ShowDialog.stopProgressDialog();
                ErrHandler.handleError(getBaseContext(), err);
            }
        });
    }


    /**
     * Entry point that refuses playback when the SDK reports that this camera lacks the playback
     * permission. Otherwise it behaves like realPlayback.
     */
    public void onPlayback(XmRemoteFile item, int startOffset) {
        if (!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, deviceinfo.getmCameraId())) {
            return;
        }
        realPlayback(item, startOffset);
    }

    private void realPlayback(XmRemoteFile item, int startOffset) {
        // Only one playback session is kept. The previous one is stopped with its stored id before
        // the new file starts on the same glView.
        if (mPlaybackCtrl.isPlaying()) {
            mPlaybackCtrl.xmStop(playBackId);
        }
        mPlaybackCtrl.xmStartPlayback(glView, deviceinfo.getmCameraId(), item, startOffset, new OnXmListener<Integer>() {
            @Override
            public void onErr(XmErrInfo arg0) {
                ErrHandler.handleError(getBaseContext(), arg0);
                ShowDialog.stopProgressDialog();
            }

            @Override
            public void onSuc(Integer arg0) {
                // A successful start resets the countdown, unlocks the timeline, shows the
                // playback label and stores the new session id for later stops.
                delay();
                mTimelineFrag.setTimelineTouchable(true);
                mTimelineFrag.updateTimelineTipstr(R.string.play_back_time);
                playBackId = arg0;
                ShowDialog.stopProgressDialog();
            }

        });
    }

    @Override
    public void onPlaybackPos(final int posPercent) {//posPercent为回放缓冲进度，小于0时关闭进度框
        // The SDK may call this from a worker thread, so the popup work is moved to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (posPercent < 0) {
                    dismissProgressPop();
                } else {
                    showProgressPop(posPercent);
                }
            }
        });
    }

    /**
     * Lazily created buffering popup. It is null whenever no progress is being shown, which is how
     * showProgressPop knows to build a new one.
     */
    PopupWindow pop_progress = null;

    private void dismissProgressPop() {
        if (pop_progress != null) {
            pop_progress.dismiss();
        }
        pop_progress = null;
    }

    /**
     * Builds and shows the popup only on the first call after a dismiss; later calls just rewrite
     * the percentage in the shared tv field. For example, positions 12 and then 40 update the same
     * popup to "12%" and then "40%".
     */
    private void showProgressPop(final int percent) {
        if (pop_progress == null) {
            View v = LayoutInflater.from(this).inflate(R.layout.pop_progress, null);
            tv = (TextView) v.findViewById(R.id.tv_pos);
            pop_progress = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pop_progress.setFocusable(false);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            pop_progress.setBackgroundDrawable(dw);
            pop_progress.setOutsideTouchable(true);
            pop_progress.setAnimationStyle(R.style.mypopwindow_anim_style);
            // Centred on the window of voicebtn and moved 150 pixels up.
            pop_progress.showAtLocation(voicebtn, Gravity.CENTER, 0, -150);
            pop_progress.setOutsideTouchable(false);
        }
        tv.setText(percent + "%");
    }

    /**
     * Sets up push-to-talk on voicebtn: pressing starts talking and releasing ends it. While
     * talking, the toolbar row is hidden and the wave view is shown.
     */
    private void StrarVoice() {

        voicebtn.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    linelay.setVisibility(View.GONE);
                    xmtalk.setVisibility(View.VISIBLE);
                    talkManager.xmBeginTalk(new OnXmBeginTalkListener() {
                        @Override
                        public void onAlreadyTalking() {

                        }

                        @Override
                        public void onSuc() {
                            // Video audio is muted once talking has started, but only if the live
                            // or the playback stream is playing with audio open. Both controllers
                            // are muted so whichever one is active goes silent.
                            boolean isPlayAudio = (realplayCameraCtrl.isPlaying() && realplayCameraCtrl.isPlayAudioOpen())
                                    || (mPlaybackCtrl.isPlaying() && mPlaybackCtrl.isPlayAudioOpen());
                            if (isPlayAudio) {
                                realplayCameraCtrl.closePlayAudio();
                                mPlaybackCtrl.closePlayAudio();
                            }
                        }


                        @Override
                        public void onOpenTalkErr(XmErrInfo err) {
                            ErrHandler.handleError(CamerPlayActivity.this, err);
                        }

                        @Override
                        public void onNoRecordPermission() {

                        }

                        @Override
                        public void onIPCIsTalking() {

                        }

                    }, new OnXmTalkVolumListener() {
                        @Override
                        public void onVolumeChange(final int i) {
                            // Each microphone level from the SDK is fed to the wave animation.
                            xmtalk.inputDb(i);

                        }
                    });
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    linelay.setVisibility(View.VISIBLE);
                    xmtalk.setVisibility(View.GONE);
                    talkManager.xmEndTalk(new OnXmEndTalkListener() {

                        @Override
                        public void onTalkClosing() {

                        }

                        @Override
                        public void onSuc() {
                            // After talking ends, video audio is reopened only if the user's
                            // speaker toggle (isopen) is on. The 2000 ms delay posts the reopen
                            // through the handler instead of reopening at once.
                            if (isopen) {
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        realplayCameraCtrl.openPlayAudio();
                                        mPlaybackCtrl.openPlayAudio();
                                    }
                                }, 2000);
                            }
                        }


                        @Override
                        public void onCloseTalkErr(XmErrInfo err) {
                            ErrHandler.handleError(CamerPlayActivity.this, err);
                        }


                        @Override
                        public void onAlreadyClosed() {

                        }
                    });
                }
                // Returning false leaves the touch event unconsumed.
                return false;
            }
        });
    }

    /**
     * Stops whatever is running (live, playback and an active recording) and clears the timeline
     * label. It is safe to call when nothing is playing.
     */
    private void Stop() {
        if (realplayCameraCtrl.isPlaying()) {
            realplayCameraCtrl.xmStop(playId);
        }
        if (mPlaybackCtrl.isPlaying()) {
            mPlaybackCtrl.xmStop(playBackId);
        }
        if (mTimelineFrag != null) {
            mTimelineFrag.clearTimelineTipstr();
        }
        if (realplayCameraCtrl.isRecording()) {
            realplayCameraCtrl.xmStopRecord(new OnXmListener<String>() {
                @Override
                public void onErr(XmErrInfo err) {
                    ErrHandler.handleError(CamerPlayActivity.this, err);
                }

                @Override
                public void onSuc(String s) {

                }
            });
        }
    }

    PopupWindow window;

    /**
     * Any open stream-mode popup is dismissed and cleared before the switch starts, so a second
     * tap on modebtn builds a fresh one.
     */
    private void SwitchStream(final XmStreamMode mode) {
        if (window != null) {
            if (window.isShowing()) {
                window.dismiss();
                window = null;
            }
        }
        ShowDialog.startProgressDialog(this, "请稍后...");
        realplayCameraCtrl.xmSwitchStream(mode, new OnXmSimpleListener() {

            @Override
            public void onSuc() {
                // The success callback may not run on the UI thread, so the dialog and button
                // updates are posted there. The button background follows the chosen mode.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowDialog.stopProgressDialog();
                        if (mode == XmStreamMode.ModeAdapter) {
                            modebtn.setBackground(getResources().getDrawable(R.drawable.ad));
                        } else if (mode == XmStreamMode.ModeFluency) {
                            modebtn.setBackground(getResources().getDrawable(R.drawable.sd));
                        } else if (mode == XmStreamMode.ModeHd) {
                            modebtn.setBackground(getResources().getDrawable(R.drawable.hd));
                        }
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo err) {
                ErrHandler.handleError(getBaseContext(), err);
            }
        });
    }

    public File FILE_SDCARD = Environment.getExternalStorageDirectory();

    /**
     * Directory for snapshots and recordings under external storage. Files are named with a "p" or
     * "v" prefix plus the current time in milliseconds, so successive files do not share a name.
     */
    public File basefile = new File(FILE_SDCARD, "bffile/bfmange");

    private void Capture() {
        long CurrentTimeMillis = System.currentTimeMillis();
        // The SDK writes the snapshot as p<millis>.jpg in basefile and reports success or failure
        // through the listener.
        realplayCameraCtrl.xmCapture(basefile.getAbsolutePath(), "p" + CurrentTimeMillis + ".jpg", new OnXmListener<String>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                ErrHandler.handleError(getBaseContext(), xmErrInfo);
            }

            @Override
            public void onSuc(String s) {
                ToastUtil.toastShort(CamerPlayActivity.this, "截图成功");
            }
        });
    }

    boolean isRecord = false;

    private void Record() {
        // The flag is set before the result is known. onClick reads it to choose between starting
        // and stopping the recording.
        isRecord = true;
        long CurrentTimeMillis = System.currentTimeMillis();
        // Recording starts synchronously, and the returned boolean only decides whether the button
        // shows the stop icon or a failure toast.
        boolean isStart = realplayCameraCtrl.xmRecord(basefile.getAbsolutePath(), "v" + CurrentTimeMillis + ".mp4");
        if (isStart) {
            Record.setBackground(getResources().getDrawable(R.drawable.stopr));
        } else {
            ToastUtil.toastShort(this, "录像失败");
        }
    }

    private void StopRecord() {
        // The button and flag are reset at once, before the SDK confirms the stop. Any error from
        // the SDK is reported with the "recording too short" toast.
        Record.setBackground(getResources().getDrawable(R.drawable.starer));
        isRecord = false;
        realplayCameraCtrl.xmStopRecord(new OnXmListener<String>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                ToastUtil.toastShort(CamerPlayActivity.this, "录像时长过短");
            }

            @Override
            public void onSuc(String s) {
                ToastUtil.toastShort(CamerPlayActivity.this, "录像完成,快去相册看看吧");
            }
        });
    }

    /**
     * Checks only the live controller, so snapshot, stream mode, recording and speaker buttons
     * work during live view but not during playback. It also shows a "video not started" toast
     * when it returns false.
     */
    private boolean isPlay() {
        if (!realplayCameraCtrl.isPlaying()) {
            ToastUtil.toastShort(this, "视频未开启");

        }
        return realplayCameraCtrl.isPlaying();
    }

    /**
     * Speaker toggle state, flipped by voebtn. The push-to-talk release reads it to decide whether
     * to reopen video audio.
     */
    private boolean isopen = true;

    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.captbtn:
                if (!isPlay()) {
                    break;
                }
                Capture();
                break;
            case R.id.modebtn:
                if (!isPlay()) {
                    break;
                }
                showWindow();
                break;
            case R.id.Recordbtn:
                if (!isPlay()) {
                    break;
                }
                if (!isRecord) {
                    Record();
                } else {
                    StopRecord();
                }
                break;
            case R.id.voebtn:
                if (!isPlay()) {
                    break;
                }
                // Only the live controller's audio is toggled here, and the icon shows the new
                // state.
                if (isopen) {
                    realplayCameraCtrl.closePlayAudio();
                    voebtn.setBackground(getResources().getDrawable(R.drawable.quier));
                    isopen = false;
                } else {
                    realplayCameraCtrl.openPlayAudio();
                    voebtn.setBackground(getResources().getDrawable(R.drawable.notice));
                    isopen = true;

                }
                break;
            case R.id.play_back:
                finish();
                break;

        }
    }

    /**
     * Builds the three-choice stream-mode popup, highlights the current mode and anchors the popup
     * above modebtn. Each choice goes through SwitchStream, which also closes the popup.
     */
    public void showWindow() {

        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = mLayoutInflater.inflate(R.layout.camerchosepop, null);
        TextView tv1;
        TextView tv2;
        TextView tv3;
        tv1 = (TextView) layout.findViewById(R.id.tv1);
        tv2 = (TextView) layout.findViewById(R.id.tv2);
        tv3 = (TextView) layout.findViewById(R.id.tv3);
        tv1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SwitchStream(XmStreamMode.ModeAdapter);
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SwitchStream(XmStreamMode.ModeFluency);
            }
        });
        tv3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SwitchStream(XmStreamMode.ModeHd);
            }
        });
        // The option matching the live controller's current mode gets the accent colour and the
        // others get the normal text colour.
        if (realplayCameraCtrl.getStreamMode() == XmStreamMode.ModeAdapter) {
            tv1.setTextColor(getResources().getColor(R.color.comcolor));
            tv2.setTextColor(getResources().getColor(R.color.text_color));
            tv3.setTextColor(getResources().getColor(R.color.text_color));
        } else if (realplayCameraCtrl.getStreamMode() == XmStreamMode.ModeFluency) {
            tv1.setTextColor(getResources().getColor(R.color.text_color));
            tv2.setTextColor(getResources().getColor(R.color.comcolor));
            tv3.setTextColor(getResources().getColor(R.color.text_color));
        } else if (realplayCameraCtrl.getStreamMode() == XmStreamMode.ModeHd) {
            tv1.setTextColor(getResources().getColor(R.color.text_color));
            tv2.setTextColor(getResources().getColor(R.color.text_color));
            tv3.setTextColor(getResources().getColor(R.color.comcolor));
        }
        // Fixed height of 240 pixels, which window.getHeight() returns below for positioning.
        window = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, 240);
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x00000);
        window.setBackgroundDrawable(dw);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (window != null) {
                    if (window.isShowing()) {
                        window.dismiss();
                        window = null;
                    }
                }

            }
        });

        // 设置好参数之后再show
        int[] location = new int[2];
        modebtn.getLocationOnScreen(location);
        // Places the popup 10 pixels right of modebtn and 10 pixels above it. For example, with
        // modebtn at screen (100, 1500) the popup's top-left is (110, 1250).
        window.showAtLocation(modebtn, Gravity.NO_GRAVITY, location[0] + 10, location[1] - window.getHeight() - 10);

    }

    /**
     * Set true in initDate and cleared by the first detailed-stream callback, which makes the HD
     * switch happen once per creation.
     */
    boolean isJustCreate = false;


    @Override
    protected void onDestroy() {
        // Playback is stopped while the controller references are still set. Then the listeners
        // are detached so SDK callbacks no longer reach this activity's views, and the timer is
        // cancelled so no countdown message arrives after destruction.
        Stop();
        if (mTimelineFrag != null) {
            mTimelineFrag.unregisterTimeViewListener();
        }
        if (realplayCameraCtrl != null) {
            realplayCameraCtrl.setOnGetDetailStreamListener(null);
            realplayCameraCtrl.registerOnStreamRateListener(null);
        }
        if (mPlaybackCtrl != null) {
            mPlaybackCtrl.xmSetPlaybackCachePosListener(null);
            mPlaybackCtrl.registerOnStreamRateListener(null);
        }
        if (timer != null) {
            timer.cancel();
        }
        // Resets the averaging state and shows zero rates on the way out.
        clearRateCache();
        mStreamRateText.setText("0KB/s");
        mAudioStreamRateText.setText("0KB/s");
        super.onDestroy();
    }

    private boolean isFirstGetIFrame = true;

    /**
     * Shows a non-cancelable dialog. The "sure" button dismisses it and finishes the activity,
     * while the cancel button only dismisses it and is shown only when color is true.
     */
    public void ShowAlter(String title, String content, String cancel, String sure, Boolean color) {
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        View viewmis = LayoutInflater.from(CamerPlayActivity.this).inflate(R.layout.alterdilago_item, null);
        TextView titmis = (TextView) viewmis.findViewById(com.od.R.id.title);
        TextView contmis = (TextView) viewmis.findViewById(com.od.R.id.content);
        Button cance = (Button) viewmis.findViewById(R.id.yestrue);

        Button texture = (Button) viewmis.findViewById(R.id.cancel);
        titmis.setText(title);
        texture.setText(cancel);
        cance.setText(sure);
        contmis.setText(content);
        if (color) {
            texture.setVisibility(View.VISIBLE);
        } else {
            texture.setVisibility(View.GONE);
        }
        dialog.setContentView(viewmis);
        dialog.setCancelable(false);
        dialog.show();
        texture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                finish();
            }
        });
    }

    private TextView mStreamRateText;
    private TextView mAudioStreamRateText;
    /**
     * Three-slot ring buffers of the latest video and audio rates, indexed together by
     * mCurRateIndex. They are only changed on the handler's thread.
     */
    private long[] mVideoRateCache = new long[3];
    private long[] mAudioRateCache = new long[3];
    /**
     * Number of samples received, used to divide by fewer than three until the buffers fill.
     */
    private int mTotalRateCount = 0;
    private int mCurRateIndex = 0;

    /**
     * Zeroes both buffers and both counters so the next average starts over from a single sample.
     */
    public void clearRateCache() {
        for (int i = 0; i < mVideoRateCache.length; i++) {
            mVideoRateCache[i] = 0;
            mAudioRateCache[i] = 0;
        }
        mTotalRateCount = 0;
        mCurRateIndex = 0;
    }

    @Override
    public void onStreamRate(final long arg0, final long arg1) {
        // Posted to the handler so that updates of the buffers and the TextViews happen on one
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Writes the newest sample into the current slot, overwriting the oldest once the
                // buffer has wrapped.
                mVideoRateCache[mCurRateIndex] = arg0;
                mAudioRateCache[mCurRateIndex] = arg1;
                ++mCurRateIndex;
                ++mTotalRateCount;
                int count = mVideoRateCache.length;
                long sumv = 0;
                long suma = 0;
                for (int i = 0; i < mVideoRateCache.length; i++) {
                    sumv += mVideoRateCache[i];
                    suma += mAudioRateCache[i];
                }
                // Until three samples have arrived, only the filled slots are counted, so the
                // empty zero slots do not lower the average. For example, video rates 30, 60, 90
                // give 30, 45 and then 60; a fourth sample of 120 replaces the 30 and gives (120 +
                // 60 + 90) / 3 = 90.
                if (mTotalRateCount <= mVideoRateCache.length) {
                    count = mTotalRateCount;
                }
                long avgv = sumv / count;
                long avga = suma / count;
                // Wraps the write index back to slot 0 after slot 2.
                if (mCurRateIndex >= mVideoRateCache.length) {
                    mCurRateIndex = 0;
                }
                mStreamRateText.setText(String.format(avgv + "KB/s"));
                mAudioStreamRateText.setText(avga + "KB/s");
            }
        });
    }
}
