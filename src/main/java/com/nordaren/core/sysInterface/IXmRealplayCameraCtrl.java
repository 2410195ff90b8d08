/*
 * Combines the shared play controls with the capture, recording and stream-rate interfaces, and
 * adds live-view calls. These start on a view for a camera id, switch or read the stream mode, and
 * listen for stream details.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.view.decoderView.IXmGlView;

/**
 * 实时视频控制.
 */
public interface IXmRealplayCameraCtrl extends INordaRenCtrl, INordaRenCaptureCtrl, INordaRenRecordCtrl,
		INordaRenStreamCalculator {
	boolean xmStart(IXmGlView glView, int cameraId, OnXmStartResultListener listener);

	boolean xmSwitchStream(XmStreamMode mode, OnXmSimpleListener listener);

	XmStreamMode getStreamMode();

	void setOnGetDetailStreamListener(OnGetDetailStreamListener listener);
}
