/*
 * Turns touch gestures into work on two TimelineLayout instances and paints a centre tip and a
 * playback mark over them. A drag becomes a handler message carrying its pixel distance, while a
 * pinch zooms only the main layout, directly. On release, the overview is realigned before the
 * main layout checks for playback. Searched ranges passed to addTimeRect are removed from the
 * unsearched list, which is then sent again to both layouts as cache rects. A scroll request made
 * before the first real size change waits in pendingScroll and is replayed once, and the
 * first-rect callback fires at most once.
 */
package com.nordaren.core.view.widget.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.nordaren.utils.handler.WeakHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 回放时间轴控件. 上部为可拖动缩放的主时间轴 (timelineLayout), 下部为同一时刻的 24 小时概览
 * (secondaryLayout). 灰色为尚未搜索过录像的时间, 蓝色为录像. 松手后检查中心线落在哪里: 录像上则
 * 回放, 现在之后则回到实时, 空白处则报无文件, 并报告可见范围内未搜索的时间段.
 */
public class XmTimelineView extends View implements ITimelineView {

	/** 控件第一次完成布局 */
	interface LayoutReadyListener {
		void onLayoutReady();
	}

	TimelineLayout timelineLayout;
	TimelineLayout secondaryLayout;
	/** 拖动时显示的中心时间, 为空时不显示 */
	String timeText = "";
	/**
	 * This class never sets it to true; onSizeChanged replays a waiting scroll only once it is
	 * true.
	 */
	boolean layoutReady = false;
	/**
	 * Runs and clears pendingScroll when it is invoked.
	 */
	LayoutReadyListener layoutListener;

	private String tipStr = "";
	/**
	 * Defaults to translucent black (alpha 160), used for the tip bubble and for the mark when the
	 * first rect can be played.
	 */
	private int tipColor = Color.argb(160, 0, 0, 0);
	private int cannotGotoColor = Color.argb(160, 120, 120, 120);
	private boolean touchable = true;
	/**
	 * True from ACTION_DOWN until UP or CANCEL; while it is true, onDraw rewrites timeText from
	 * the main layout's current time on every frame.
	 */
	private boolean dragging = false;
	/**
	 * Stays false until the first non-empty size, so until then onDraw paints only the background
	 * and scroll requests are held back.
	 */
	private boolean boundsSet = false;

	private OnCtrlLifeListener ctrlLifeListener;
	private OnFirstTimeRectDrawedListener firstRectListener;
	/**
	 * Latches once a rect has been reported, so the first-rect callback runs at most once per
	 * view.
	 */
	private boolean firstRectReported = false;
	private XmTimeRect firstRect;
	/**
	 * Holds the callback's verdict, which picks tipColor or cannotGotoColor for the mark under
	 * firstRect.
	 */
	private boolean firstRectPlayable;

	/** 尚未搜索的时间段 {start, end} (毫秒, start 为 0 表示向过去不封口) */
	private final List<long[]> unsearched = new ArrayList<>();
	/** 布局完成前收到的定位请求 */
	private Runnable pendingScroll;

	/**
	 * Created on the main looper; drag distances and scroll-to-time offsets travel as its
	 * messages, and the work done on release is posted to it.
	 */
	private final WeakHandler<XmTimelineView> handler;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;

	private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint tipBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bgPaint = new Paint();

	public XmTimelineView(Context context) {
		this(context, null);
	}

	public XmTimelineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Prefers the application context and falls back to the given one when it is null, so the
		// layouts are not handed an activity context.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		timelineLayout = new TimelineLayout(app, this);
		secondaryLayout = new TimelineLayout(app, this);
		// Zooms the overview by a factor of 4/24 (about 0.167), the same call a pinch makes on the
		// main layout with its scale factor.
		secondaryLayout.zoom(4.0f / 24.0f);
		handler = new WeakHandler<XmTimelineView>(this, Looper.getMainLooper(), new TimelineMessageHandler());
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewLayoutListener(this));
		layoutListener = new LayoutReadyListener() {
			@Override
			public void onLayoutReady() {
				// Clears pendingScroll before running it, so a deferred request runs only once.
				if (pendingScroll != null) {
					Runnable r = pendingScroll;
					pendingScroll = null;
					r.run();
				}
			}
		};
		tipPaint.setColor(Color.WHITE);
		tipPaint.setTextAlign(Paint.Align.CENTER);
		tipPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
		bgPaint.setColor(Color.argb(255, 40, 40, 40));
		// Starts with everything before now unsearched: a start of 0 leaves the zone open toward
		// the past, and the end is the time of construction.
		unsearched.add(new long[]{0, now()});

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the last finger step in pixels, positive when the finger moves
				// left; it is sent as kind 2, truncated to int.
				sendScroll(2, (int) distanceX);
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Zooms only the main layout, so the overview keeps the scale set in the
				// constructor.
				timelineLayout.zoom(detector.getScaleFactor());
				postInvalidate();
				return true;
			}
		});
	}

	/** 当前时刻, 与 TimelineLayout 同一时钟 (android.text.format.Time) */
	private static long now() {
		Time t = new Time();
		t.setToNow();
		// toMillis(false) uses the Time's DST flag rather than ignoring it.
		return t.toMillis(false);
	}

	private void sendScroll(int kind, int px) {
		// Message what 1 carries the kind in arg1 and the pixel offset in arg2: 2 for drag
		// distances, 3 for scroll-to-time offsets.
		Message msg = handler.obtainMessage(1, kind, px);
		handler.sendMessage(msg);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w <= 0 || h <= 0) {
			return;
		}
		// Gives the main axis the top two thirds; for example, h = 300 gives the main axis 0..200
		// and the overview 200..300 by integer division.
		int mainBottom = h * 2 / 3;
		timelineLayout.setBounds(0, w, 0, mainBottom);
		secondaryLayout.setBounds(0, w, mainBottom, h);
		boundsSet = true;
		// Replays a deferred request here only if layout has already been reported ready;
		// otherwise layoutListener runs it later.
		if (pendingScroll != null && layoutReady) {
			Runnable r = pendingScroll;
			pendingScroll = null;
			r.run();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchable) {
			// Returns false before reaching the detectors, so an untouchable view neither scrolls
			// nor reports ctrl begin or end.
			return false;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			dragging = true;
			if (ctrlLifeListener != null) {
				ctrlLifeListener.onCtrlBegin();
			}
		}
		// Both detectors get every event, so a pinch can also send scroll messages through
		// onScroll.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragging = false;
			// Posts through the same handler as the drag messages instead of running inline, so
			// the realignment and playback check follow the scroll messages already sent.
			handler.post(new Runnable() {
				@Override
				public void run() {
					syncSecondary();
					// Clearing timeText makes onDraw fall back to tipStr.
					timeText = "";
					timelineLayout.checkPlayback();
					postInvalidate();
				}
			});
			if (ctrlLifeListener != null) {
				ctrlLifeListener.onCtrlEnd();
			}
		}
		return true;
	}

	/** 概览轴跟随主轴的时刻 */
	private void syncSecondary() {
		long cur = timelineLayout.getCurrentTime().toMillis(false);
		long sec = secondaryLayout.getCurrentTime().toMillis(false);
		// The difference of timeToX values is the pixel gap between the two times on the
		// overview's scale; for example, 150 for cur and 30 for sec scrolls the overview by 120.
		secondaryLayout.scroll(secondaryLayout.timeToX(cur) - secondaryLayout.timeToX(sec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Paints the background even before bounds exist, so an unsized view still shows a solid
		// fill.
		canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
		if (!boundsSet) {
			return;
		}
		if (dragging) {
			Time t = timelineLayout.getCurrentTime();
			timeText = t.format("%m-%d %H:%M:%S");
		}
		timelineLayout.onDraw(canvas);
		secondaryLayout.onDraw(canvas);
		float cursor = getWidth() / 2f;
		if (firstRect != null && firstRect.EndTime != null) {
			// Maps a null BeginTime to 0 ms, the same open-past marker that markSearched and
			// toRect use.
			long b = firstRect.BeginTime == null ? 0 : firstRect.BeginTime.toMillis(false);
			// Adds timeToX to the centre x to get a view coordinate, the same mapping
			// reportFirstRect uses for its area.
			float l = cursor + timelineLayout.timeToX(b);
			float r = cursor + timelineLayout.timeToX(firstRect.EndTime.toMillis(false));
			markPaint.setColor(firstRectPlayable ? tipColor : cannotGotoColor);
			int bottom = getHeight() * 2 / 3;
			// Clamps the bar to the view width; it is a 6 px strip ending 2 px above the main
			// layout's bottom edge.
			canvas.drawRect(Math.max(0, l), bottom - 8, Math.min(getWidth(), r), bottom - 2, markPaint);
		}
		// A drag time label takes precedence over tipStr.
		String text = timeText != null && timeText.length() > 0 ? timeText : tipStr;
		if (text != null && text.length() > 0) {
			float tw = tipPaint.measureText(text);
			float th = tipPaint.getTextSize();
			tipBgPaint.setColor(tipColor);
			// Pads the bubble 12 px on each side of the text; for example, text 100 px wide at
			// cursor 360 spans 248..472, from y 4 with height th + 12.
			RectF bg = new RectF(cursor - tw / 2 - 12, 4, cursor + tw / 2 + 12, 4 + th + 12);
			canvas.drawRoundRect(bg, 8, 8, tipBgPaint);
			// Places the baseline th + 2 below the bubble top.
			canvas.drawText(text, cursor, 4 + th + 2, tipPaint);
		}
	}

	@Override
	public void setTipStr(int resId) {
		setTipStr(getResources().getString(resId));
	}

	@Override
	public void setTipStr(String tip) {
		// Stores null as an empty string, which hides the bubble when no drag label is showing.
		tipStr = tip == null ? "" : tip;
		postInvalidate();
	}

	@Override
	public void CenterScrollToCurTime() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				long now = now();
				timelineLayout.setCurrentTime(now);
				secondaryLayout.setCurrentTime(now);
				// a little past now, where a tap means live view
				timelineLayout.scroll(2f);
				secondaryLayout.scroll(0f);
				postInvalidate();
			}
		};
		// Before bounds exist the runnable is held back, and a later deferred request replaces it,
		// so only the newest one runs.
		if (boundsSet) {
			r.run();
		} else {
			pendingScroll = r;
		}
	}

	@Override
	public void ScrollToCenterTime(final Time time) {
		// Ignores a null time without touching any waiting request.
		if (time == null) {
			return;
		}
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Converts the target into its pixel offset from the centre on the main layout's
				// current scale, sent as kind 3.
				int px = (int) timelineLayout.timeToX(time.toMillis(false));
				sendScroll(3, px);
				// Posted after the scroll message so the overview realigns with the main layout's
				// new time.
				handler.post(new Runnable() {
					@Override
					public void run() {
						syncSecondary();
					}
				});
			}
		};
		if (boundsSet) {
			r.run();
		} else {
			pendingScroll = r;
		}
	}

	@Override
	public void addTimeRect(List<XmTimeRect> rects, Time begin, Time end) {
		// Copies the list so later changes to the caller's list do not reach the layouts; null
		// becomes an empty list.
		List<XmTimeRect> list = rects == null ? new ArrayList<XmTimeRect>() : new ArrayList<XmTimeRect>(rects);
		if (end != null) {
			// A null begin becomes 0, which removes everything before end from the unsearched
			// list.
			markSearched(begin == null ? 0 : begin.toMillis(false), end.toMillis(false));
		}
		if (list.size() > 0) {
			List<XmTimeRect> copy = new ArrayList<>();
			for (XmTimeRect r : list) {
				// Gives the overview new XmTimeRect objects that share the same Time instances, so
				// the two layouts never hold the same rect.
				copy.add(new XmTimeRect(r.BeginTime, r.EndTime));
			}
			timelineLayout.addRects(list);
			secondaryLayout.addRects(copy);
			// Passes the caller's original list, not the copy.
			reportFirstRect(rects);
		}
		// Rebuilds the cache rects on every call, even when no new rects arrived, and gives each
		// layout its own list.
		List<XmTimeRect> cache = new ArrayList<>();
		List<XmTimeRect> cache2 = new ArrayList<>();
		// Locks because markSearched replaces the list contents under the same lock.
		synchronized (unsearched) {
			for (long[] z : unsearched) {
				cache.add(toRect(z));
				cache2.add(toRect(z));
			}
		}
		timelineLayout.setCacheRects(cache);
		secondaryLayout.setCacheRects(cache2);
		postInvalidate();
	}

	private XmTimeRect toRect(long[] z) {
		Time b = null;
		// A start of 0 marks an open zone and is turned back into a null BeginTime.
		if (z[0] != 0) {
			b = new Time();
			b.set(z[0]);
		}
		Time e = new Time();
		e.set(z[1]);
		return new XmTimeRect(b, e);
	}

	/** 从未搜索范围里去掉 [start, end] */
	private void markSearched(long start, long end) {
		synchronized (unsearched) {
			List<long[]> result = new ArrayList<>();
			for (long[] z : unsearched) {
				long zs = z[0];
				long ze = z[1];
				// Keeps zones that lie wholly outside the range; a zone ending exactly at start,
				// or starting at or after end, stays intact. The zs != 0 check stops an open-past
				// zone from being treated as lying after end.
				if (ze <= start || (zs >= end && zs != 0)) {
					result.add(z);
					continue;
				}
				// For example, the zone {0, 1000} minus [400, 700] gives {0, 400} and {700, 1000};
				// minus [0, 700] the left piece is skipped because 0 < 0 is false, leaving {700,
				// 1000}.
				if (zs < start) {
					result.add(new long[]{zs, start});
				}
				if (ze > end) {
					result.add(new long[]{end, ze});
				}
			}
			// Replaces the contents in place so the final field and its lock object stay the same.
			unsearched.clear();
			unsearched.addAll(result);
		}
	}

	private void reportFirstRect(List<XmTimeRect> rects) {
		// Only the first call that has a listener and a non-empty list can report.
		if (firstRectReported || firstRectListener == null || rects == null || rects.isEmpty()) {
			return;
		}
		XmTimeRect latest = null;
		for (XmTimeRect r : rects) {
			// Rects with an open end cannot be placed, so they are never candidates.
			if (r.EndTime == null || r.BeginTime == null) {
				continue;
			}
			// Keeps the rect that ends last; when two ends are equal, the earlier one in the list
			// stays.
			if (latest == null || r.EndTime.after(latest.EndTime)) {
				latest = r;
			}
		}
		// Latches nothing when every rect had an open end, so a later batch can still be reported.
		if (latest == null) {
			return;
		}
		firstRectReported = true;
		float cursor = getWidth() / 2f;
		int bottom = getHeight() * 2 / 3;
		// The area spans the main layout from the top to two thirds of the view height, in view
		// coordinates.
		RectF area = new RectF(cursor + timelineLayout.timeToX(latest.BeginTime.toMillis(false)), 0,
				cursor + timelineLayout.timeToX(latest.EndTime.toMillis(false)), bottom);
		firstRect = latest;
		// Stored for onDraw's mark; addTimeRect posts the invalidate that shows it.
		firstRectPlayable = firstRectListener.onFirstTimeRectDrawed(area, latest);
	}

	@Override
	public void setOnEnterNosignZoneListener(OnEnterNoSignZoneListener listener) {
		timelineLayout.setNoSignZoneListener(listener);
	}

	@Override
	public void setOnEnterRealTimeListener(OnEnterRealTimeListener listener) {
		timelineLayout.setRealTimeListener(listener);
	}

	@Override
	public void setOnEnterPlaybackListener(OnEnterPlaybackListener listener) {
		// Null clears the listener; otherwise the listener is wrapped together with this view.
		timelineLayout.setPlaybackListener(listener == null ? null : new PlaybackListenerWrapper(this, listener));
	}

	@Override
	public void setOnEnterNoFilePointListener(OnEnterNoFilePointListener listener) {
		timelineLayout.setNoFilePointListener(listener);
	}

	@Override
	public void setOnCtrlLifeListener(OnCtrlLifeListener listener) {
		ctrlLifeListener = listener;
	}

	@Override
	public void setOnFirstTimeRectDrawedListener(OnFirstTimeRectDrawedListener listener) {
		firstRectListener = listener;
	}

	@Override
	public void setTipColor(int color) {
		tipColor = color;
		// The same colour also becomes the main layout's selected colour and the mark colour for a
		// playable rect.
		timelineLayout.setSelectedColor(color);
		postInvalidate();
	}

	@Override
	public void setCannotGotoColor(int color) {
		cannotGotoColor = color;
		postInvalidate();
	}

	@Override
	public void setTouchable(boolean touchable) {
		// Read at the top of each onTouchEvent call.
		this.touchable = touchable;
	}
}
