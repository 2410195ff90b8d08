/*
 * Maps wall-clock milliseconds onto horizontal pixels for a scrollable timeline with a fixed
 * cursor at its centre, where currentTime is the time under that cursor and millisToPixel spreads
 * zoomLevel hours across the width. setBounds must run first to fix the geometry and seed the
 * initial state; scroll and zoom then change currentTime or the scale, rebuild the tick lists and
 * recompute each segment's pixel span. Recorded ranges and cache ranges live in separate lists
 * guarded by the static locks, which onDraw also takes while painting. checkPlayback classifies
 * the cursor position for the listeners and, when the cursor is past nowTime, starts a background
 * task that scrolls back toward now.
 */
package com.nordaren.core.view.widget.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.View;

import com.nordaren.utils.TraceLog;
import com.nordaren.utils.handler.MainThreadPoster;
import com.nordaren.utils.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class TimelineLayout {
    /**
     * Pixels per millisecond, recomputed by updateScale from width and zoomLevel; it stays 0 until
     * setBounds runs.
     */
    private float millisToPixel;
    private int width;
    private int left;
    private int right;
    private int top;
    private int bottom;
    /**
     * Number of hours the full width spans; zoom clamps it to 1..48. For example, width 1080 at
     * level 4 gives 1080 / 14,400,000 = 0.000075 px/ms, so one hour is 270 px.
     */
    public float zoomLevel = 4.0f;
    /**
     * The three tick lists are refilled by rebuildTicks and addTick and read by onDraw under
     * tickLock; dayTicks holds midnight ticks only.
     */
    private List<TimeTick> minorTicks = new ArrayList<TimeTick>();
    private List<TimeTick> majorTicks = new ArrayList<TimeTick>();
    private List<TimeTick> dayTicks = new ArrayList<TimeTick>();
    /**
     * Horizontal centre of the bounds, set in setBounds; every time-to-x conversion is measured
     * from here.
     */
    private float cursorX;
    /**
     * Recorded ranges, kept free of overlaps by mergeOverlaps and isCovered and guarded by
     * rectLock.
     */
    private List<TimeSegment> rectSegments = new ArrayList<TimeSegment>();
    /**
     * Ranges painted with cachePaint and used by checkPlayback to report no-signal zones; guarded
     * by cacheRectLock.
     */
    private List<TimeSegment> cacheSegments = new ArrayList<TimeSegment>();
    /**
     * Highlight between the now position and its mirror about the cursor; a start of 0 means
     * nothing is drawn.
     */
    private TimeSegment cursorSegment = new TimeSegment();
    View view;
    private boolean initialized = false;
    /**
     * Handle of the running RestoreRunnable; scroll waits on it, and the runnable sets it to null
     * when it exits.
     */
    TaskExecutor.TaskFuture future;
    private RestoreRunnable restoreRunnable = new RestoreRunnable();
    private OnEnterRealTimeListener realTimeListener;
    /**
     * Pairs a time range with its pixel start and end, which updateSegmentPositions and
     * updateCachePositions refill after every scroll or zoom.
     */
    public static class TimeSegment {
        float start;
        float end;
        XmTimeRect rect;

        /**
         * Both times start as null; callers fill them in, as setBounds does for the open segment
         * that ends at now.
         */
        public TimeSegment() {
            rect = new XmTimeRect(null, null);
        }

        public TimeSegment(XmTimeRect rect) {
            this.rect = rect;
        }
    }

    /**
     * One tick mark: its pixel x, its epoch millis and the broken-down Time that drawTickLabel
     * reads the hour and minute from.
     */
    public static class TimeTick {
        float x;
        long millis;
        Time time;

        TimeTick(float x, long millis, Time time) {
            this.x = x;
            this.millis = millis;
            this.time = time;
        }
    }

    private Paint borderPaint;
    private Paint tickLinePaint;
    private TextPaint textPaint;
    private Paint segmentPaint;
    private Paint cachePaint;
    private Paint selectedPaint;
    private Paint centerLinePaint;
    private Context context;
    /**
     * Posts RestoreScrollTask steps to the main thread from the background restore loop.
     */
    private MainThreadPoster<TimelineLayout> handler;

    /**
     * Only creates the paints here; bounds, scale and current time stay zero until setBounds is
     * called.
     */
    public TimelineLayout(Context applicationContext, View view) {


        this.view = view;
        context = applicationContext;
        handler = new MainThreadPoster<>(this);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        borderPaint.setStrokeWidth(4);

        tickLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickLinePaint.setColor(Color.argb(255, 188, 188, 188));
        tickLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        tickLinePaint.setStrokeWidth(2);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Converts 16 sp into pixels for this display, so label size follows the user's font
        // scale.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));

        segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        segmentPaint.setColor(Color.argb(153, 99, 184, 255));
        segmentPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        cachePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cachePaint.setColor(Color.argb(125, 125, 125, 125));
        cachePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(Color.argb(125, 255, 160, 58));
        selectedPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        centerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerLinePaint.setColor(Color.argb(255, 188, 0, 0));
        centerLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        centerLinePaint.setStrokeWidth(3);
    }

    /**
     * Changes the caller's list in place via mergeOverlaps, so it must not be null. Each merged
     * rect is then checked against the existing segments under rectLock, which drops it or trims
     * it and may remove segments it fully covers, and the survivors are appended. Pixel positions
     * are recomputed last, after the lock is released.
     */
    public void addRects(List<XmTimeRect> rects) {
        List<TimeSegment> targetRectSegements = new ArrayList<>();

        List<XmTimeRect> mergeRects = mergeOverlaps(rects);

        rectLock.lock();
        if (mergeRects != null) {
            for (XmTimeRect rect : mergeRects) {
                TimeSegment segment = new TimeSegment(rect);
                // 判断要绘制的多个条时间轴中的每一个条是否已被包含在已经绘制的时间轴中的一个条中，
                // 将有所包含的条去除。
                if (!isCovered(segment)) {
                    targetRectSegements.add(segment);
                }
            }
        }

        rectSegments.addAll(targetRectSegements);
        rectLock.unlock();
        //目标矩形加入到原来的矩形中
        updateSegmentPositions();
    }

    /**
     * Returns the live list rather than a copy, so reads made outside rectLock can see it change.
     */
    public List<TimeSegment> getSegments() {
        return this.rectSegments;
    }

    /**
     * A null argument leaves the current cache list untouched, while a non-null one replaces it
     * entirely. The wrapping segments are built before taking the lock to keep the locked section
     * short.
     */
    public void setCacheRects(List<XmTimeRect> rects) {
        List<TimeSegment> cacheSegements = new ArrayList<>();
        if (rects != null) {
            for (XmTimeRect rect : rects) {
                cacheSegements.add(new TimeSegment(rect));
            }
        }

        cacheRectLock.lock();
        if (rects != null) {
            // Clears under cacheRectLock together with the refill, so a concurrent onDraw never
            // sees the list part way through the change.
            cacheSegments.clear();
        }
        cacheSegments.addAll(cacheSegements);
        cacheRectLock.unlock();
        updateCachePositions();
    }

    /**
     * 合并重复时间轴
     */
    private List<XmTimeRect> mergeOverlaps(List<XmTimeRect> rects) {
        for (int i = 0; i < rects.size(); i++) {
            XmTimeRect ngSource = rects.get(i);
            for (int j = i + 1; j < rects.size(); j++) {
                XmTimeRect nowRect = rects.get(i);
                XmTimeRect secondRect = rects.get(j);
                long nowRectStartTime = nowRect.BeginTime == null ? 0 : nowRect.BeginTime.toMillis(false);
                long secondRectStartTime = secondRect.BeginTime == null ? 0 : secondRect.BeginTime.toMillis(false);
                long nowRectEndTime = nowRect.EndTime.toMillis(false);
                long secondRectEndTime = secondRect.EndTime.toMillis(false);

                if (nowRectStartTime >= secondRectStartTime && nowRectStartTime < secondRectEndTime) {
                    if (nowRectEndTime <= secondRectEndTime) {
                        rects.remove(i);
                        i--;
                        break;
                    } else if (nowRectEndTime > secondRectEndTime) {
                        if (nowRectStartTime == secondRectStartTime) {
                            rects.remove(j);
                            j--;
                            continue;
                        } else {
                            // Rect i starts inside j but ends later, so its start moves to j's
                            // end; i=[20,40] and j=[10,30] become i=[30,40].
                            nowRect.BeginTime = new Time();

                            nowRect.BeginTime.set(secondRect.EndTime.toMillis(false));

                            continue;
                        }
                    }
                }
                if (secondRectStartTime >= nowRectStartTime && secondRectStartTime < nowRectEndTime) {
                    if (secondRectEndTime <= nowRectEndTime) {
                        rects.remove(j);
                        j--;

                        continue;
                    } else if (secondRectEndTime > nowRectEndTime) {
                        if (nowRectStartTime == secondRectStartTime) {
                            rects.remove(i);
                            i--;
                            break;
                        } else {
                            nowRect.EndTime = new Time();

                            nowRect.EndTime.set(secondRect.BeginTime.toMillis(false));

                            continue;
                        }
                    }
                }

            }
        }
        return rects;
    }

    /**
     * Called from addRects with rectLock held. Returns true when the new segment lies inside an
     * existing one, or shares its start with a longer one, so the caller drops it. Existing
     * segments that lie inside the new one are removed from rectSegments, and partial overlaps
     * trim the new segment's own times. An exception is printed and counts as not covered.
     */
    private boolean isCovered(TimeSegment matchSgement) {
        try {
            for (int i = 0; i < rectSegments.size(); i++) {
                TimeSegment protoSgement = rectSegments.get(i);

                long protoStart = protoSgement.rect.BeginTime == null ? 0 : protoSgement.rect.BeginTime.toMillis(false);

                long protoEnd = protoSgement.rect.EndTime.toMillis(false);
                long matachStart = matchSgement.rect.BeginTime == null ? 0 : matchSgement.rect.BeginTime.toMillis(false);
                long matachEnd = matchSgement.rect.EndTime.toMillis(false);
                if (protoStart >= matachStart && protoStart < matachEnd) {
                    if (protoEnd <= matachEnd) {
                        //当前时间轴在已存在时间轴中，此时移除当前已绘制的时间轴
                        rectSegments.remove(i);
                        i--;
                        continue;
                    } else if (protoEnd > matachEnd) {
                        if (protoStart == matachStart) {
                            //当前时间轴与将要绘制的时间轴重叠。
                            return true;
                        } else {
                            //当前绘制的时间轴与已存在时间轴重叠，
                            matchSgement.rect.EndTime = new Time();

                            // The existing segment starts inside the new one and runs past it, so
                            // the new one ends where that one begins; existing [20,40] and new
                            // [10,30] leave new as [10,20].
                            matchSgement.rect.EndTime.set(protoSgement.rect.BeginTime.toMillis(false));

                            continue;
                        }
                    }
                }
                if (matachStart >= protoStart && matachStart < protoEnd) {
                    if (matachEnd <= protoEnd) {
                        return true;
                    } else if (matachEnd > protoEnd) {
                        if (protoStart == matachStart) {
                            //当前时间轴与已有时间轴完全重叠，
                            rectSegments.remove(i);
                            i--;
                            continue;
                        } else {
                            matchSgement.rect.BeginTime = new Time();


                            // The new segment starts inside an existing one and runs past it, so
                            // it now begins at that one's end; existing [10,30] and new [20,40]
                            // leave new as [30,40].
                            matchSgement.rect.BeginTime.set(protoSgement.rect.EndTime.toMillis(false));

                            continue;
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void refreshAll() {
        updateSegmentPositions();
        updateCachePositions();
    }

    /**
     * Uses x = cursorX + (t - currentTime) * millisToPixel. For example, with cursorX 540 and
     * 0.000075 px/ms, an end one hour after currentTime lands at 540 + 270 = 810. A null BeginTime
     * uses left plus (0 - currentTime) times the scale, which lies far past the left edge, so the
     * segment reaches the left border. If the lock is not free within 300 ms, the positions keep
     * their old values for this pass.
     */
    private void updateSegmentPositions() {

        long start = System.currentTimeMillis();

        try {
            if(rectLock.tryLock(300, TimeUnit.MILLISECONDS)) {
                for (TimeSegment segment : rectSegments) {
                    if (segment.rect.BeginTime == null) {
                        segment.start = (segment.rect.BeginTime == null ? left : cursorX) + ((segment.rect.BeginTime == null ? 0 : segment.rect.BeginTime.toMillis(false)) - currentTime) * millisToPixel;
                    } else {
                        segment.start = (segment.rect.BeginTime == null ? left : cursorX) + ((segment.rect.BeginTime == null ? 0 : segment.rect.BeginTime.toMillis(false)) - currentTime) * millisToPixel;

                    }
                    segment.end = (segment.rect.EndTime == null ? right : cursorX) + ((segment.rect.EndTime.toMillis(false)) - currentTime) * millisToPixel;
                }
                rectLock.unlock();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            long end = System.currentTimeMillis();
        }
    }

    /**
     * Same conversion as updateSegmentPositions, applied to cacheSegments under cacheRectLock.
     */
    private void updateCachePositions() {
        long start = System.currentTimeMillis();
        try {
            if(cacheRectLock.tryLock(300, TimeUnit.MILLISECONDS)) {
                for (TimeSegment segment : cacheSegments) {
                    if (segment.rect.BeginTime == null) {
                        segment.start = (segment.rect.BeginTime == null ? left : cursorX) + ((segment.rect.BeginTime == null ? 0 : segment.rect.BeginTime.toMillis(false)) - currentTime) * millisToPixel;
                    } else {
                        segment.start = (segment.rect.BeginTime == null ? left : cursorX) + ((segment.rect.BeginTime == null ? 0 : segment.rect.BeginTime.toMillis(false)) - currentTime) * millisToPixel;
                    }
                    segment.end = (segment.rect.EndTime == null ? right : cursorX) + ((segment.rect.EndTime.toMillis(false)) - currentTime) * millisToPixel;
                }
                cacheRectLock.unlock();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            long end = System.currentTimeMillis();
        }
    }


    /**
     * A positive pxOffset moves currentTime later. freeTime is the time that 20 px covers, which
     * is 266,666 ms at 0.000075 px/ms. Moving past nowTime + freeTime clamps there and returns
     * false. Landing before now hides the highlight. Anything between shows the highlight from now
     * to the cursor. nowTime is re-read from the clock on every call.
     */
    boolean scrollByPixels(float pxOffset) {

        long mBegin = System.currentTimeMillis();

        long dtOffset = currentTime + (long) (pxOffset / millisToPixel);
        long freeTime = (long) (20 / millisToPixel);
        Time mNowTime = new Time();
        mNowTime.setToNow();
        nowTime = mNowTime.toMillis(false);
        if (dtOffset >= (nowTime + freeTime)) {
            currentTime = nowTime + freeTime;
            //rebuild ticks
            rebuildTicks();
            // currentX is the x of now. The end mirrors it about the cursor, so at the clamp the
            // highlight runs from cursorX - 20 to cursorX + 20.
            float currentX = cursorX + (float) (nowTime - currentTime) * millisToPixel;
            cursorSegment.start = currentX;
            cursorSegment.end = cursorX + (cursorX - currentX);
            refreshAll();
            return false;
        } else if (dtOffset < nowTime) {
            currentTime = dtOffset;
            //rebuild ticks
            rebuildTicks();
            cursorSegment.start = 0;
            cursorSegment.end = 0;
        } else {
            currentTime = dtOffset;
            rebuildTicks();
            float currentX = cursorX + (float) (nowTime - currentTime) * millisToPixel;
            cursorSegment.start = currentX;
            cursorSegment.end = cursorX + (cursorX - currentX);
        }
        refreshAll();
        return true;
    }

    /**
     * Inverse of the segment mapping; for example, x = cursorX + 270 at 0.000075 px/ms gives
     * currentTime plus one hour.
     */
    private long xToTime(float x) {
        return (long) (currentTime + (x - cursorX) / millisToPixel);
    }

    /**
     * Reports a no-signal range to the listener. A start of 0 means an open range, which reports
     * the last 24 hours before end. Ranges over 24 hours are cut to 24 hours, and ranges under one
     * minute are dropped. ONE_MINUTE_MS * 60 * 24 = 86,400,000 ms.
     */
    private void notifyNoSignZone(long start, long end) {
        if (noSignZoneListener != null) {
            long temp;
            if (start == 0) {
                start = end - ONE_MINUTE_MS * 60 * 24;
            } else {
                temp = end - start;
                if (temp >= ONE_MINUTE_MS * 60 * 24) {
                    end = start + ONE_MINUTE_MS * 60 * 24;
                } else {
                    if (temp < ONE_MINUTE_MS) {
                        return;
                    }
                }
            }
            Time t1 = new Time();
            Time t2 = new Time();
            t1.set(start);
            t2.set(end);
            noSignZoneListener.onEnterNoSignZone(t1, t2);
        }
    }

    /**
     * Sets the geometry and scale, and puts the cursor at the centre. On the first call, before
     * any setCurrentTime, it sets the current time to now, seeds the cache list with an open
     * segment ending now, and reports the last 24 hours as a no-signal zone. Because
     * setCurrentTime marks the layout initialized, later calls only update the geometry.
     */
    public void setBounds(int left, int right, int top, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.width = right - left;
        this.height = bottom - top;
        updateScale();
        // For example, left 0 and right 1080 put the cursor at 540.
        cursorX = left + this.width / 2f;
        if (!initialized) {
            Time nowTime = new Time();
            nowTime.setToNow();
            setCurrentTime(nowTime.toMillis(false));
            TimeSegment segment = new TimeSegment();
            segment.rect.BeginTime = null;
            segment.rect.EndTime = new Time();

            // Reads the field this.nowTime that setCurrentTime just set, not the local Time of the
            // same name.
            segment.rect.EndTime.set(this.nowTime);

            cacheRectLock.lock();
            cacheSegments.add(segment);
            cacheRectLock.unlock();
            refreshAll();

            notifyNoSignZone(0, nowTime.toMillis(false));
        }
    }

    private int height;

    /**
     * For example, width 1080 at zoomLevel 2 gives 1080 / 7,200,000 = 0.00015 px/ms.
     */
    private void updateScale() {
        millisToPixel = width / (zoomLevel * 60 * 60 * 1000f);
    }

    /**
     * Epoch millis under the centre cursor.
     */
    private long currentTime;

    /**
     * Snapshot of the wall clock, refreshed by scrollByPixels; a currentTime after it means the
     * cursor is in the future.
     */
    private long nowTime;

    /**
     * Sets both the cursor time and the now snapshot, then rebuilds ticks; segment pixel positions
     * are not refreshed here.
     */
    public void setCurrentTime(long millis) {
        initialized = true;
        currentTime = millis;
        nowTime = millis;
        rebuildTicks();
    }

    void setRealTimeListener(OnEnterRealTimeListener l) {
        realTimeListener = l;
    }

    void setPlaybackListener(OnEnterPlaybackListener l) {
        playbackListener = l;
    }

    void setNoSignZoneListener(OnEnterNoSignZoneListener l) {
        noSignZoneListener = l;
    }

    void setNoFilePointListener(OnEnterNoFilePointListener l) {
        noFilePointListener = l;
    }

    private OnEnterPlaybackListener playbackListener;
    private OnEnterNoFilePointListener noFilePointListener;
    private OnEnterNoSignZoneListener noSignZoneListener;

    private static final long ONE_MINUTE_MS = 1000 * 60;

    /**
     * A factor above 1 lowers zoomLevel, so fewer hours fit across the width: 4 / 2 = 2. The tick
     * stroke becomes 2 / zoomLevel, doubled when under 1 and floored at 1. Level 1 gives 2, level
     * 3 gives 1.33, and level 4 or more gives 1.
     */
    public boolean zoom(float scaleFactor) {
        zoomLevel = zoomLevel/scaleFactor;
        if (zoomLevel < 1){
            zoomLevel = 1;
        } else
        if (zoomLevel > 48){
            zoomLevel = 48;
        }
        float lineWidth =  2f/zoomLevel;
        if(lineWidth < 1){
            lineWidth = lineWidth * 2f;
            if(lineWidth < 1) {
                tickLinePaint.setStrokeWidth(1);
            }else{
                tickLinePaint.setStrokeWidth(lineWidth);
            }
        }else{
            tickLinePaint.setStrokeWidth(2);
        }

        updateScale();
        rebuildTicks();
        refreshAll();
        return true;
    }

    /**
     * Offset from the cursor rather than an absolute x; one hour ahead at 0.000075 px/ms is 270.
     */
    public float timeToX(long t) {
        return (t - currentTime)* millisToPixel;
    }

    /**
     * Converts a duration, not a timestamp, to pixels.
     */
    public float toPixels(long t) {
        return t * millisToPixel;
    }

    /**
     * Stops the auto-restore loop and blocks until it finishes, so the loop and this call do not
     * both move currentTime. Returns false when the scroll was clamped at the future limit.
     */
    public boolean scroll(float pxOffset) {
        restoreRunnable.setStopped(true);
        try {
            // 等待自动滚动任务结束
            if (future != null) {
                future.get();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scrollByPixels(pxOffset);
    }

    /**
     * Background loop that posts one RestoreScrollTask every 20 ms, which is 2 px per step or
     * about 100 px/s. It runs until currentTime is no longer after nowTime or setStopped(true) is
     * called, then clears future.
     */
    class RestoreRunnable implements Runnable {
        private boolean stopped;
        // 供自动滚动任务访问外部时间轴
        final TimelineLayout layout = TimelineLayout.this;

        private RestoreRunnable() {
        }

        void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        @Override
        public void run() {
            TraceLog.log("timeline mRestoreRunnable thread");
            while (currentTime > nowTime && !stopped) {
                handler.post(new RestoreScrollTask(this));
                try {
                    Thread.sleep(20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            future = null;
        }
    }

    /**
     * Checks the cursor in order. If it is past now, it reports real-time and starts the
     * scroll-back task. If it is inside a recorded segment, it reports playback with a percentage;
     * when several contain it, the last one wins. Otherwise it reports a no-signal zone from the
     * visible cache segments and, if no cache segment holds the cursor, a no-file point. For the
     * percentage, a segment from 10:00 to 11:00 with the cursor at 10:15 gives 0.25, sent as 25.
     */
    public void checkPlayback() {
        if (currentTime > nowTime){
            if (realTimeListener != null) {
                realTimeListener.onEnterRealplay();
            }
            restoreRunnable.setStopped(false);
            future=TaskExecutor.execute(restoreRunnable);
            return;
        }
        XmTimeRect enterRect = null;
        float rate = 0f;
        rectLock.lock();
        for (int k = 0; k < rectSegments.size(); k++) {
            TimeSegment tmpSegment = rectSegments.get(k);
            if (cursorX >= tmpSegment.start && cursorX <= tmpSegment.end) {
                rate = ((currentTime - (tmpSegment.rect.BeginTime == null ? 0 : tmpSegment.rect.BeginTime.toMillis(false))) * 1.0f) / (tmpSegment.rect.EndTime.toMillis(false) - (tmpSegment.rect.BeginTime == null ? 0 : tmpSegment.rect.BeginTime.toMillis(false)));
                enterRect = rectSegments.get(k).rect;
            }
        }
        rectLock.unlock();
        if (enterRect != null) {
            if (playbackListener != null) playbackListener.onEnterPlayback(enterRect, (int) (rate * 100f));

        } else {

            boolean cancachePlay = false;
            cacheRectLock.lock();
            for (int m = 0; m < cacheSegments.size(); m++) {
                TimeSegment cacheSegment = cacheSegments.get(m);
                if (cursorX >= cacheSegment.start && cursorX <= cacheSegment.end) {
                    cancachePlay = true;
                    break;
                }
            }
            cacheRectLock.unlock();
            // -1 marks that no visible cache segment was found; if the values stay -1, no
            // no-signal zone is reported. When several segments are visible, the last one sets the
            // range.
            long start = -1;
            long end = -1;
            cacheRectLock.lock();
            for (int p = 0; p < cacheSegments.size(); p++) {
                // Skips cache segments lying wholly off-screen.
                if (cacheSegments.get(p).start > right || cacheSegments.get(p).end < left) continue;
                TimeSegment recTimesegement = cacheSegments.get(p);
                start = (recTimesegement.rect.BeginTime == null ? 0 : recTimesegement.rect.BeginTime.toMillis(false));
                end = (recTimesegement.rect.EndTime == null ? 0 : recTimesegement.rect.EndTime.toMillis(false));

                // An open-start segment reaching past the right edge is cut to the time at that
                // edge: cursor 540, right 1080 and 0.000075 px/ms give currentTime + 7,200,000 ms.
                if (recTimesegement.rect.BeginTime == null && recTimesegement.end > right) {
                    end = (long) (currentTime + (right - cursorX) / millisToPixel);
                }

                // A segment spanning the whole view starts at the time of the left edge instead of
                // its own start.
                if (recTimesegement.start < left && recTimesegement.end > right) {
                    start = xToTime(left);

                }

            }
            cacheRectLock.unlock();
            if ((start != -1) && (end != -1)) {
                notifyNoSignZone(start, end);
            }

            if (!cancachePlay) {
                if (noFilePointListener != null) {
                    Time time = new Time();
                    time.set(currentTime);
                    noFilePointListener.onNoFile(time);
                }
            }
        }
    }

    /**
     * Clears the tick lists, then picks the step from the zoom: 6 min below level 6, 12 min below
     * 12, 24 min below 24, and 48 min up to 48. s is the time at the left edge, and e is the next
     * multiple of the step strictly after s. With a step of 360,000 and s = 1,000,000, the
     * remainder is 280,000, so e = 1,080,000. Ticks are then added every step until x reaches the
     * right edge.
     */
    private boolean rebuildTicks() {
        try {
            if(tickLock.tryLock(200,TimeUnit.MILLISECONDS)){
                minorTicks.clear();
                majorTicks.clear();
                dayTicks.clear();
                tickLock.unlock();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }

        long startTime = System.currentTimeMillis();
        long tickInterval = mTickInterval;
        if (zoomLevel < 6) {
            tickInterval = mTickInterval / 10;
        } else if (zoomLevel < 12) {
            tickInterval = mTickInterval / 5;
        } else if (zoomLevel < 24) {
            tickInterval = mTickInterval * 2 / 5;
        } else if (zoomLevel <= 48) {
            tickInterval = mTickInterval * 4 / 5;
        }
        long s = currentTime - (long) (width / (2 * millisToPixel));
        long e = tickInterval - s % tickInterval + s;
        float startX = left + (e - s) * millisToPixel;
        while (startX < right) {
            //update the tick mark positions
            addTick(e, startX);
            startX += tickInterval * millisToPixel;
            e += tickInterval;
        }
        return true;
    }




    /**
     * Keeps only ticks that fall on a whole minute. An on-the-hour tick is major when its hour
     * divides by 1, 2, 4 or 8 for the zoom band (at level 10, 14:00 is major and 15:00 is minor);
     * other hour ticks are minor. Midnight also goes into dayTicks and is forced into the major
     * list. If the lock is not free within 200 ms, the tick is skipped but true is still returned.
     */
    private boolean addTick(long millis, float x) {
        try {
            if(tickLock.tryLock(200,TimeUnit.MILLISECONDS)){
                boolean isMaxDivide = false;
                Time time = new Time();
                try {
                    time.set(millis);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (time.second == 0) {
                    if (time.minute == 0) {
                        if (zoomLevel < 6) {
                            majorTicks.add(new TimeTick(x, millis, time));
                            isMaxDivide = true;
                        } else if (zoomLevel < 12) {
                            if (time.hour % 2 == 0) {
                                majorTicks.add(new TimeTick(x, millis, time));
                                isMaxDivide = true;
                            }
                        } else if (zoomLevel < 24) {
                            if (time.hour % 4 == 0) {
                                majorTicks.add(new TimeTick(x, millis, time));
                                isMaxDivide = true;
                            }
                        } else if (zoomLevel <= 48) {
                            if (time.hour % 8 == 0) {
                                majorTicks.add(new TimeTick(x, millis, time));
                                isMaxDivide = true;
                            }
                        }
                        if (!isMaxDivide) {
                            minorTicks.add(new TimeTick(x, millis, time));
                        }
                        if (time.hour == 0) {
                            dayTicks.add(new TimeTick(x, millis, time));
                            if (!isMaxDivide) {
                                majorTicks.add(new TimeTick(x, millis, time));
                            }
                        }
                    } else {
                        minorTicks.add(new TimeTick(x, millis, time));
                    }
                }
                tickLock.unlock();
            }else{
                return true;
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }



    /**
     * Returns a new Time each call, so callers cannot change currentTime through it.
     */
    public Time getCurrentTime() {
        Time t = new Time();
        t.set(currentTime);
        return t;
    }

    /**
     * Returns a copy made without taking tickLock.
     */
    public List<TimeTick> getDayTicks() {
        List<TimeTick> addLineTicks = new ArrayList<>();
        addLineTicks.addAll(dayTicks);
        return addLineTicks;
    }

    /**
     * Draws "HH:mm" centred on x. The baseline sits at tickTop + (bottom - top) / 2 - bottom from
     * the font metrics, which centres the text vertically on tickTop.
     */
    private void drawTickLabel(Canvas canvas, Time t, int x, int tickTop) {
        String tickText;
        int h = t.hour;
        int m = t.minute;
        tickText = padTwoDigits(h) + ":" + padTwoDigits(m);
        textPaint.measureText(tickText);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        canvas.drawText(tickText, x, tickTop + ((fontMetrics.bottom - fontMetrics.top) / 2) - fontMetrics.bottom, textPaint);
    }

    /**
     * Skips segments wholly outside the bounds and insets each rectangle 2 px from the top and
     * bottom borders.
     */
    private void drawSegments(Canvas canvas, List<TimeSegment> segments, Paint p) {
        for (TimeSegment s : segments) {
            if (s.end <= this.left || s.start >= this.right) {
                continue;
            }
            RectF rectF = new RectF(s.start, this.top + 2, s.end, this.bottom - 2);
            canvas.drawRect(rectF, p);
        }
    }


    /**
     * These locks are static, so they are shared by every TimelineLayout instance in the process.
     */
    public static final ReentrantLock tickLock = new java.util.concurrent.locks.ReentrantLock();
    public static final ReentrantLock rectLock = new java.util.concurrent.locks.ReentrantLock();
    public static final ReentrantLock cacheRectLock = new java.util.concurrent.locks.ReentrantLock();

    /**
     * For example, 7 becomes "07" and 12 stays "12"; the check only pads values up to 9.
     */
    private String padTwoDigits(int x) {
        if (x <= 9) {
            return "0" + x;
        } else {
            return x + "";
        }
    }

    /**
     * Paints in layers, each over the last: ticks, cache segments, recorded segments, the cursor
     * highlight, the centre line and the borders. Any layer whose lock is not free in time (50 ms
     * for ticks, 200 ms for segments) is skipped for this frame. Major ticks reach 27 px in from
     * each border and minor ticks reach 15 px, and labels sit at the vertical middle.
     */
    public void onDraw(Canvas canvas) {
        float strokeWidth = borderPaint.getStrokeWidth();

        try {
            if(tickLock.tryLock(50,TimeUnit.MILLISECONDS)){
                //draw major tick marks
                int size = majorTicks.size();
                for (int i = 0; i < size; i++) {
                    TimeTick t = majorTicks.get(i);
                    canvas.drawLine(t.x, top + strokeWidth / 2, t.x, top + 9 * 3, tickLinePaint);
                    canvas.drawLine(t.x, bottom - strokeWidth / 2, t.x, bottom - 9 * 3, tickLinePaint);
                    drawTickLabel(canvas, t.time, (int) t.x, top + (int) (height / 2f));
                }
                //draw minor tick marks
                size = minorTicks.size();
                for (int i = 0; i < size; i++) {
                    TimeTick t = minorTicks.get(i);
                    canvas.drawLine(t.x, top + strokeWidth / 2, t.x, top + 5 * 3, tickLinePaint);
                    canvas.drawLine(t.x, bottom - strokeWidth / 2, t.x, bottom - 5 * 3, tickLinePaint);
                }
                tickLock.unlock();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        try {
            if(cacheRectLock.tryLock(200,TimeUnit.MILLISECONDS)){
                drawSegments(canvas, cacheSegments, cachePaint);
                cacheRectLock.unlock();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }

        try {
            if(rectLock.tryLock(200,TimeUnit.MILLISECONDS)){
                drawSegments(canvas, rectSegments, segmentPaint);
                rectLock.unlock();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }

        //draw user selected time segment
        if (cursorSegment.start != 0) {
            canvas.drawRect(cursorSegment.start, top + 2, cursorSegment.end, bottom - 2, selectedPaint);
        }
        //draw center line
        float centerX = cursorX;
        canvas.drawLine(centerX, top, centerX, bottom, centerLinePaint);
        //draw borders
        canvas.drawLine(left, top, right, top, borderPaint);
        canvas.drawLine(left, bottom, right, bottom, borderPaint);
    }

    public void setSelectedColor(int selectedColor) {
        selectedPaint.setColor(selectedColor);
    }

    /**
     * One hour in ms; rebuildTicks divides it into the tick step.
     */
    private static final int mTickInterval =3600000;

}
