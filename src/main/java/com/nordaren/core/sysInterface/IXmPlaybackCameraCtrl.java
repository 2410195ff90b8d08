/*
 * Declares remote playback control by combining five control interfaces. Playback of a remote file
 * starts on a view and channel at a given play time.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.view.decoderView.IXmGlView;

public interface IXmPlaybackCameraCtrl extends INordaRenCtrl,
        INordaRenCaptureCtrl, INordaRenRecordCtrl, INordaRenStreamCalculator,
        IXmIntercepter {

    public boolean xmStartPlayback(IXmGlView gLSurfaceView, int channel,
                                   XmRemoteFile remoteFile, int playTime, OnXmListener<Integer> xmListener);

    /**
     * Continuing takes an existing play id in place of a view and channel.
     */
    public boolean xmContinewPlayback(int playId, XmRemoteFile fileItem,
                                      int playTime, OnXmListener<Integer> xmListener);

    public void xmSetPlaybackCachePosListener(
            XmSysDataDef.XmPlaybackPosCallback xmPlaybackPosCallback);

}
