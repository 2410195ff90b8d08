/*
 * Declares a playback timeline view. It covers tip text and colours, centring on now or on a given
 * time, and feeding recording rects together with the range they were searched over. It also
 * provides listeners for live, playback, no-file, no-signal, touch begin/end and first-drawn-rect
 * events, and a switch to turn touch off.
 */
package com.nordaren.core.view.widget.timeline;

import android.text.format.Time;

import java.util.List;

/**
 * 回放时间轴.
 */
public interface ITimelineView {
	void setTipStr(int resId);

	void setTipStr(String tip);

	void CenterScrollToCurTime();

	void ScrollToCenterTime(Time time);

	/** 加入录像段; [begin, end] 为已搜索过的时间范围 (begin 为 null 表示 end 之前全部) */
	void addTimeRect(List<XmTimeRect> rects, Time begin, Time end);

	void setOnEnterNosignZoneListener(OnEnterNoSignZoneListener listener);

	void setOnEnterRealTimeListener(OnEnterRealTimeListener listener);

	void setOnEnterPlaybackListener(OnEnterPlaybackListener listener);

	void setOnEnterNoFilePointListener(OnEnterNoFilePointListener listener);

	void setOnCtrlLifeListener(OnCtrlLifeListener listener);

	void setOnFirstTimeRectDrawedListener(OnFirstTimeRectDrawedListener listener);

	void setTipColor(int color);

	void setCannotGotoColor(int color);

	void setTouchable(boolean touchable);
}
