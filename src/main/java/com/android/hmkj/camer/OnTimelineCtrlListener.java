/*
 * A plain callback interface that holds no state. The two control events mark the start and the
 * end of a drag on the timeline.
 */
package com.android.hmkj.camer;

import com.nordaren.core.model.XmRemoteFile;

/**
 * 回放时间轴 (XmTimeLineFragment) 通知播放画面: 回放某个录像 (从 startOffset% 处起), 回到实时,
 * 用户开始/结束拖动时间轴.
 */
public interface OnTimelineCtrlListener {
	void onPlayback(XmRemoteFile file, int startOffset);

	void onRealplay();

	void onCtrlBegin();

	void onCtrlEnd();
}
