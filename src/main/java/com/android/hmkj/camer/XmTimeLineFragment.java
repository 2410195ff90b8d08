/*
 * Shows a camera's recordings on a scrollable timeline and turns the user's moves on it into
 * playback or real-time requests for the host listener. Scrolling into an empty range starts a
 * network search. Results are clipped against files already held in mRemoteFiles and drawn as time
 * rectangles, and failed searches are retried through mHandler. Entering a rectangle converts the
 * touch position into a progress within the full file. After playback completes or disconnects,
 * the next file after the last one played is chained, falling back to real-time when none remains.
 */
package com.android.hmkj.camer;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.hmkj.util.ToastUtil;
import com.android.ibeierbuy.R;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRemotePlayOver;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.view.widget.timeline.ITimelineView;
import com.nordaren.core.view.widget.timeline.OnCtrlLifeListener;
import com.nordaren.core.view.widget.timeline.OnEnterNoFilePointListener;
import com.nordaren.core.view.widget.timeline.OnEnterNoSignZoneListener;
import com.nordaren.core.view.widget.timeline.OnEnterPlaybackListener;
import com.nordaren.core.view.widget.timeline.OnEnterRealTimeListener;
import com.nordaren.core.view.widget.timeline.OnFirstTimeRectDrawedListener;
import com.nordaren.core.view.widget.timeline.XmTimeRect;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class XmTimeLineFragment extends Fragment implements
        OnEnterPlaybackListener, OnEnterRealTimeListener,
        OnEnterNoSignZoneListener, OnEnterNoFilePointListener,
        OnCtrlLifeListener, XmSysEvent.OnXmPlaybackComplete {

    public static final String FragTag = "TimeLine";

    /**
     * Camera whose recordings are searched and played; it is also checked for playback permission
     * and compared against playback-complete events so that other cameras' events are ignored.
     */
    private int mCameraId;

    public void setCurCameraId(int id) {
        this.mCameraId = id;
    }

    /**
     * Host that receives playback, real-time and control begin/end requests; every call through it
     * is null-checked, so with no listener the timeline still draws but nothing plays and
     * mLastFile is not advanced.
     */
    private OnTimelineCtrlListener mPlaybackListener;

    public void setOnPlaybackListener(OnTimelineCtrlListener listener) {
        this.mPlaybackListener = listener;
    }


    private ITimelineView mTimelineVeiw;
    private IXmSystem mXmSystem = XmSystem.getInstance();

    /**
     * Every file shown so far, in insertion order rather than time order; addRemoteFiles,
     * getRemoteFile and findNextRemoteFile each synchronize on this list before touching it.
     */
    private List<XmDisplayRemoteFile> mRemoteFiles = new ArrayList<>();

    /**
     * Merges a batch of searched files into mRemoteFiles and returns only the entries added now,
     * each with a display range that may be narrower than the file itself so that it does not
     * overlap what is already shown.
     */
    private List<XmDisplayRemoteFile> addRemoteFiles(List<XmRemoteFile> xmRemoteFiles) {
        synchronized (mRemoteFiles) {
            List<XmDisplayRemoteFile> displayRemoteFiles = new ArrayList<>();
            for (int i = 0; i < xmRemoteFiles.size(); i++) {
                // Re-read on every outer pass, so files added earlier in this same batch are also
                // tested for overlap.
                long amount = mRemoteFiles.size();
                long duration = xmRemoteFiles.get(i).getEndTime().toMillis(false) - xmRemoteFiles.get(i).getStartTime().toMillis(false);
                // Files shorter than ten seconds are dropped before any overlap test.
                if (duration < 10 * 1000) {
                    continue;
                }
                boolean isInSelectedList = false;
                int indexSelected = 0;
                for (indexSelected = 0; indexSelected < amount; indexSelected++) {
                    long beginSelect = xmRemoteFiles.get(i).getStartTime().toMillis(false);
                    long endSelect = xmRemoteFiles.get(i).getEndTime().toMillis(false);
                    long begin = mRemoteFiles.get(indexSelected).mRemoteFile.getStartTime().toMillis(false);
                    long end = mRemoteFiles.get(indexSelected).mRemoteFile.getEndTime().toMillis(false);


                    // Comparisons are strict: a file that only touches an existing boundary, or
                    // starts and ends at the same instants as an existing one, is not counted as
                    // overlapping and is added whole. Only the first overlapping entry in list
                    // order is used.
                    if (beginSelect > begin && beginSelect < end) {
                        isInSelectedList = true;
                        break;
                    } else if (endSelect > begin && endSelect < end) {
                        isInSelectedList = true;
                        break;
                    }
                }

                if (isInSelectedList) {
                    XmDisplayRemoteFile xmRemoteFile = new XmDisplayRemoteFile();

                    long beginSelect = xmRemoteFiles.get(i).getStartTime().toMillis(false);
                    long endSelect = xmRemoteFiles.get(i).getEndTime().toMillis(false);
                    long begin = mRemoteFiles.get(indexSelected).mRemoteFile.getStartTime().toMillis(false);
                    long end = mRemoteFiles.get(indexSelected).mRemoteFile.getEndTime().toMillis(false);

                    // Starts before the existing file and ends inside it, so only the leading part
                    // is shown; e.g. existing 10:00–10:30 and new 09:50–10:10 give a displayed
                    // 09:50–10:00, while mRemoteFile keeps the full file.
                    if (beginSelect < begin && (endSelect > begin && endSelect < end)) {
                        xmRemoteFile.mDisplayBeginTime = xmRemoteFiles.get(i).getStartTime();
                        xmRemoteFile.mDisplayEndTime = mRemoteFiles.get(indexSelected).mRemoteFile.getStartTime();
                        xmRemoteFile.mRemoteFile = xmRemoteFiles.get(i);

                        mRemoteFiles.add(xmRemoteFile);
                        displayRemoteFiles.add(xmRemoteFile);
                    } else if ((beginSelect > begin && beginSelect < end) && endSelect > end) {
                        xmRemoteFile.mDisplayBeginTime = mRemoteFiles.get(indexSelected).mRemoteFile.getEndTime();
                        xmRemoteFile.mDisplayEndTime = xmRemoteFiles.get(i).getEndTime();
                        xmRemoteFile.mRemoteFile = xmRemoteFiles.get(i);

                        mRemoteFiles.add(xmRemoteFile);
                        displayRemoteFiles.add(xmRemoteFile);
                    } else if (beginSelect > begin && beginSelect < end) {
                        continue;
                    } else if (endSelect > begin && endSelect < end) {
                        continue;
                    } else if (endSelect < begin) {
                        break;
                    } else if (endSelect == begin) {
                        break;
                    } else {
                        break;
                    }
                } else {
                    XmDisplayRemoteFile xmRemoteFile = new XmDisplayRemoteFile();
                    xmRemoteFile.mDisplayBeginTime = xmRemoteFiles.get(i).getStartTime();
                    xmRemoteFile.mDisplayEndTime = xmRemoteFiles.get(i).getEndTime();
                    xmRemoteFile.mRemoteFile = xmRemoteFiles.get(i);

                    mRemoteFiles.add(xmRemoteFile);
                    displayRemoteFiles.add(xmRemoteFile);
                }
            }

            return displayRemoteFiles;
        }
    }

    /**
     * Runs the delayed search retries; onDestroy clears it so none fire afterwards.
     */
    private Handler mHandler = new MyHandler<XmTimeLineFragment>(this);

    /**
     * Maps a drawn rectangle back to its stored file by matching both display ends, and returns
     * the full remote file, or null when nothing matches.
     */
    private XmRemoteFile getRemoteFile(Time beginTime, Time end) {
        synchronized (mRemoteFiles) {
            for (XmDisplayRemoteFile xmRemoteFile : mRemoteFiles) {
                // Display times are cut to whole seconds and each end must lie within 1000 ms of
                // the given time; e.g. a display begin of 10:00:00.700 becomes 10:00:00.000 and
                // matches a rectangle begin of 10:00:00.900.
                long begin = xmRemoteFile.mDisplayBeginTime.toMillis(false) / 1000 * 1000;
                long end2 = xmRemoteFile.mDisplayEndTime.toMillis(false) / 1000 * 1000;
                if (Math.abs(begin - beginTime.toMillis(false)) < 1000 &&
                        Math.abs(end2 - end.toMillis(false)) < 1000) {
                    return xmRemoteFile.mRemoteFile;
                }
            }
            return null;
        }
    }

    /**
     * Must be called only after onCreateView has set mTimelineVeiw, because it is used here
     * without a null check; the same holds for setTimelineCenterTimeToCur.
     */
    public void updateTimelineTipstr(int resid) {
        mTimelineVeiw.setTipStr(resid);
    }

    public void clearTimelineTipstr() {
        if (mTimelineVeiw != null) {
            mTimelineVeiw.setTipStr("");
        }
    }

    public void setTimelineCenterTimeToCur() {
        mTimelineVeiw.CenterScrollToCurTime();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.camertimeline_main, container, false);
        mTimelineVeiw = (ITimelineView) v.findViewById(R.id.play_timeline);
        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTimelineVeiw = (ITimelineView) view.findViewById(R.id.play_timeline);
        mTimelineVeiw.setOnEnterNosignZoneListener(this);
        mTimelineVeiw.setOnEnterRealTimeListener(this);
        mTimelineVeiw.setOnEnterPlaybackListener(this);
        mTimelineVeiw.setOnEnterNoFilePointListener(this);
        mTimelineVeiw.setOnCtrlLifeListener(this);

        mTimelineVeiw.setTipColor(getActivity().getResources().getColor(R.color.color_primary_translucent));
        mTimelineVeiw.setCannotGotoColor(getActivity().getResources().getColor(R.color.color_primary_translucent));
        mTimelineVeiw.setOnFirstTimeRectDrawedListener(new OnFirstTimeRectDrawedListener() {
            @Override
            public boolean onFirstTimeRectDrawed(RectF area2, XmTimeRect timePiece) {
                // Answers true only when the first rectangle lies fully on screen (left strictly
                // above 0, right within the measured width), the user may control playback for
                // this camera, and the recording is long enough.
                if (area2.left > 0 && area2.right <= ((View)mTimelineVeiw).getMeasuredWidth()) {
                    if (!mXmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, mCameraId)) {
                        return false;
                    }

                    // 不回放十分钟以下的录像
                    if (timePiece.EndTime.toMillis(false) - timePiece.BeginTime.toMillis(false) < 10 * 60 * 1000) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            }
        });
    }

    public void unregisterTimeViewListener() {
        if (mTimelineVeiw != null) {
            mTimelineVeiw.setOnEnterNosignZoneListener(null);
            mTimelineVeiw.setOnEnterRealTimeListener(null);
            mTimelineVeiw.setOnEnterPlaybackListener(null);
            mTimelineVeiw.setOnEnterNoFilePointListener(null);
            mTimelineVeiw.setOnCtrlLifeListener(null);
        }
    }

    @Override
    public void onCtrlBegin() {
        if (mPlaybackListener != null) {
            mPlaybackListener.onCtrlBegin();
        }
    }

    @Override
    public void onCtrlEnd() {
        if (mPlaybackListener != null) {
            mPlaybackListener.onCtrlEnd();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister in onDestroy, so playback-complete events arrive for the
        // fragment's whole life, not only while its view exists.
        XmSystem.getInstance().xmGetSysEventDistributor()
                .registerOnPlaybackCompleteListener(this);
        // Grants exactly one long retry of six seconds if the first search fails with code 500001.
        isJustCreate = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued search retries before the event listener is removed.
        mHandler.removeCallbacksAndMessages(null);
        XmSystem.getInstance().xmGetSysEventDistributor()
                .unregisterOnPlaybackCompleteListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private boolean isJustCreate = false;

    @Override
    public void onEnterNoSignZone(final Time beginTime, final Time end) {
        // Scrolling into a range with no data starts a network search for exactly that range.
        beginSearchTask(beginTime, end);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * One pending range, stored when a search fails with 500001 after the first attempt; a later
     * such failure overwrites it, and the next successful search replays it after one second.
     */
    private Time mLastSearchTaskBegin = null;
    private Time mLastSearchTaskEnd = null;

    private void handleSearchAfter(final Time beginTime, final Time end) {
        handleSearchAfter(beginTime, end, 1000);
    }

    private void handleSearchAfter(final Time beginTime, final Time end, long waitTime) {
        // A search answered after onDestroy schedules no retry for the dead fragment.
        if (!isAdded()) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                beginSearchTask(beginTime, end);
            }
        }, waitTime);
    }

    /**
     * Adds files found by an outside search and, when the index is valid, centres the timeline on
     * the given percentage of that file; an empty or null list does nothing.
     */
    public void addSearchedFileAndGotoIndex(Time beginTime, Time end,
                                            List<XmRemoteFile> xmRemoteFiles, int goToFileIndex, int progress) {
        if (xmRemoteFiles == null || xmRemoteFiles.size() == 0) {
            return;
        }

        // Earliest start and latest end over all files give the range passed on, whatever order
        // the list is in.
        Time realBegin = xmRemoteFiles.get(0).getStartTime();
        Time realEnd = xmRemoteFiles.get(0).getEndTime();
        for (int i = 1; i < xmRemoteFiles.size(); i++) {
            if (xmRemoteFiles.get(i).getStartTime().before(realBegin)) {
                realBegin = xmRemoteFiles.get(i).getStartTime();
            }

            if (xmRemoteFiles.get(i).getEndTime().after(realEnd)) {
                realEnd = xmRemoteFiles.get(i).getEndTime();
            }
        }


        Time goTo = null;
        if (goToFileIndex >= 0 && goToFileIndex < xmRemoteFiles.size()) {
            XmRemoteFile toFile = xmRemoteFiles.get(goToFileIndex);
            // progress is a percentage of the target file's full length; e.g. a 60000 ms file at
            // progress 25 gives an offset of 15000 ms. An index outside the list leaves goTo null,
            // so the timeline does not scroll.
            long offsetTime = (long)(((float)progress / 100) * (toFile.getEndTime().toMillis(false) - toFile.getStartTime().toMillis(false)));
            goTo = new Time();
            goTo.set(toFile.getStartTime().toMillis(false) + offsetTime);
        }

        performAddSearchedFiles(realBegin, realEnd, xmRemoteFiles);

        if (goTo != null) {
            mTimelineVeiw.ScrollToCenterTime(goTo);
        }
    }

    /**
     * Merges the files, then hands the view the new rectangles together with a range widened to
     * cover all of them, and returns the rectangles.
     */
    private List<XmTimeRect> performAddSearchedFiles(Time beginTime, Time end,
                                                     List<XmRemoteFile> xmRemoteFiles) {
        List<XmTimeRect> addedFiles = new ArrayList<>();

        long realBegin = beginTime.toMillis(false);
        long realEnd = end.toMillis(false);

        // With a null list, the given range is still passed to the view with no rectangles.
        if (xmRemoteFiles != null) {
            List<XmDisplayRemoteFile> addedDisplayedFiles = addRemoteFiles(xmRemoteFiles);

            for (XmDisplayRemoteFile displayedFile : addedDisplayedFiles) {
                addedFiles.add(new XmTimeRect(
                        displayedFile.mDisplayBeginTime,
                        displayedFile.mDisplayEndTime));
                if (realBegin > displayedFile.mDisplayBeginTime.toMillis(false)) {
                    realBegin = displayedFile.mDisplayBeginTime.toMillis(false);
                }
                if (realEnd < displayedFile.mDisplayEndTime.toMillis(false)) {
                    realEnd = displayedFile.mDisplayEndTime.toMillis(false);
                }
            }
        }


        Time realBeginTime = new Time();
        realBeginTime.set(realBegin);
        Time realEndTime = new Time();
        realEndTime.set(realEnd);

        mTimelineVeiw.addTimeRect(addedFiles, realBeginTime, realEndTime);

        return addedFiles;
    }

    /**
     * Asks for the camera's files in the range; success draws them, and errors lead to a delayed
     * retry, a deferred range, or an empty timeline ending now.
     */
    private void beginSearchTask(final Time beginTime, final Time end) {
        mXmSystem.xmGetRemoteDeviceListFromNet(mCameraId, beginTime, end,
                new OnXmListener<List<XmRemoteFile>>() {

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        // For 500001, only the first search after onCreate is retried, after six
                        // seconds; later ones are kept in mLastSearchTask* until some search
                        // succeeds.
                        if (errInfo.errCode == 500001) {
                            if (isJustCreate) {
                                isJustCreate = false;
                                handleSearchAfter(beginTime, end, 6000);
                            } else {
                                mLastSearchTaskBegin = beginTime;
                                mLastSearchTaskEnd = end;
                            }
                        } else {
                            // For 40002, the view gets no rectangles, a null begin and the current
                            // time as end, and is then centred on now.
                            if (errInfo.errCode == 40002) {
                                Time now = new Time();
                                now.setToNow();

                                mTimelineVeiw.addTimeRect(new ArrayList<>(), null, now);
                                setTimelineCenterTimeToCur();
                            } else {
                                // Any other error retries the same range after the default one
                                // second, and only while the fragment is still added.
                                handleSearchAfter(beginTime, end);
                            }
                        }
                    }

                    @Override
                    public void onSuc(List<XmRemoteFile> remoteFiles) {
                        performAddSearchedFiles(beginTime, end, remoteFiles);

                        // The deferred range is re-searched only after a success, and the fields
                        // are cleared so it is replayed once.
                        if (mLastSearchTaskBegin != null && mLastSearchTaskEnd != null) {
                            handleSearchAfter(mLastSearchTaskBegin, mLastSearchTaskEnd);
                            mLastSearchTaskBegin = null;
                            mLastSearchTaskEnd = null;
                        }
                    }
                });
    }

    public void setTimelineTouchable(boolean touchable) {
        if (mTimelineVeiw != null) {
            mTimelineVeiw.setTouchable(touchable);
        }
    }

    @Override
    public void onNoFile(Time theCurTime) {
        // Without playback permission, reaching an empty point neither plays nor shows the
        // message.
        if (!mXmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, mCameraId)) {
            return;
        }

        // Plays the first file beginning after the touched point, or switches to real-time when
        // none exists.
        XmRemoteFile nextFile = findNextRemoteFile(theCurTime.toMillis(false));
        playFileOrRealplay(nextFile);
        ToastUtil.toastShort(getActivity(), "当前位置无录像文件");
    }

    @Override
    public void onEnterPlayback(XmTimeRect timeRect, int progress) {
        XmRemoteFile remoteFile = getRemoteFile(timeRect.BeginTime, timeRect.EndTime);

        // The rectangle may be clipped, so its progress is first turned into an absolute time and
        // then into a progress within the full file; e.g. a rectangle 10:00–10:20 drawn from a
        // file 09:50–10:20 at progress 50 gives 10:10, which is 20 of 30 minutes, so the cast
        // yields 66.
        long millis_forward_from_head_of_timerect = (long) ((timeRect.EndTime
                .toMillis(false) - timeRect.BeginTime.toMillis(false)) * ((float) progress / 100));

        long absolutemillis = timeRect.BeginTime.toMillis(false)
                + millis_forward_from_head_of_timerect;

        if (remoteFile != null && mPlaybackListener != null) {
            long millis_xmRemoteFile = remoteFile.getEndTime().toMillis(false)
                    - remoteFile.getStartTime().toMillis(false);
            int progress_of_remote = (int) (((float) (absolutemillis - remoteFile
                    .getStartTime().toMillis(false))) / millis_xmRemoteFile * 100);

            // Clamped to 0–100 in case the rectangle extends beyond the matched file.
            if (progress_of_remote < 0) {
                progress_of_remote = 0;
            }

            if (progress_of_remote > 100) {
                progress_of_remote = 100;
            }

            mPlaybackListener.onPlayback(remoteFile, progress_of_remote);
            // Remembered so that playback completion or disconnect can continue with the following
            // file.
            mLastFile = remoteFile;
        }
    }

    private XmRemoteFile mLastFile = null;

    @Override
    public void onPlaybackOver(XmRemotePlayOver playOver) {
        // Playback-complete events for other cameras are ignored.
        if (playOver.getmCameraId() == mCameraId) {
            if (mLastFile != null) {
                XmRemoteFile nextFile = findNextRemoteFile(mLastFile);
                playFileOrRealplay(nextFile);
            }
        }
    }

    /**
     * Returns true when timeline playback was in progress and has been moved on to the next file
     * or to real-time, and false when nothing had been played from the timeline.
     */
    public boolean onPlaybackDisconnect() {
        if (mLastFile != null) {
            XmRemoteFile nextFile = findNextRemoteFile(mLastFile);
            playFileOrRealplay(nextFile);
            return true;
        }

        return false;
    }

    /**
     * A null file means no later recording, so real-time is requested; otherwise the timeline is
     * scrolled to the file's start and it plays from progress 0.
     */
    private void playFileOrRealplay(XmRemoteFile nextFile) {
        if (nextFile == null) {
            onEnterRealplay();
        } else {
            if (mPlaybackListener != null) {
                mTimelineVeiw.ScrollToCenterTime(nextFile.getStartTime());

                mPlaybackListener.onPlayback(nextFile, 0);
                mLastFile = nextFile;
            }
        }
    }

    private XmRemoteFile findNextRemoteFile(long nowTime) {
        Time timeNow = new Time();
        // The two-second margin still finds a file whose display start lies just before the
        // reference; e.g. a file clipped to start exactly where the last one ended begins after
        // end − 2000 ms, so it is chosen.
        timeNow.set(nowTime - 2000);

        int minDisTime_miIndex = -1;
        Time minDisTime_mi = null;
        synchronized (mRemoteFiles) {
            for (int i = 0; i < mRemoteFiles.size(); i++) {
                Time temp = mRemoteFiles.get(i).mDisplayBeginTime;

                // Strict after and before: when display begins are equal, the earlier list index
                // wins.
                if (temp.after(timeNow)) {
                    if (minDisTime_mi == null
                            || temp.before(minDisTime_mi)) {
                        minDisTime_mi = temp;
                        minDisTime_miIndex = i;
                    }
                }
            }

            if (minDisTime_miIndex == -1) {
                return null;
            }

            // Returns the full file even when its display range was clipped, so playback starts
            // from the file's own start.
            return mRemoteFiles.get(minDisTime_miIndex).mRemoteFile;
        }
    }

    /**
     * Searches from the end of the given file, so chained playback follows display start order.
     */
    private XmRemoteFile findNextRemoteFile(XmRemoteFile file) {
        return findNextRemoteFile(file.getEndTime().toMillis(false));
    }

    @Override
    public void onEnterRealplay() {
        if (mPlaybackListener != null) {
            mPlaybackListener.onRealplay();
        }
    }

    /**
     * Holds the fragment only through a weak reference; the retry runnables are posted on it
     * rather than sent as messages.
     */
    private static class MyHandler<X extends Fragment> extends Handler {
        private final WeakReference<XmTimeLineFragment> mFragment;

        public MyHandler(XmTimeLineFragment fragment) {
            mFragment = new WeakReference<XmTimeLineFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }


    /**
     * Pairs a remote file with the range actually drawn for it, which addRemoteFiles may have
     * clipped to avoid overlapping an earlier file.
     */
    private class XmDisplayRemoteFile {
        /**
         * 显示的开始时间
         */
        public Time mDisplayBeginTime;
        /**
         * 显示的结束时间
         */
        public Time mDisplayEndTime;

        /**
         * 实际的文件对象
         */
        public XmRemoteFile mRemoteFile;
    }
}
