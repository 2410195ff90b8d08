/*
 * Closes a talk session on its own thread in a fixed order: mark Closing, wait for the send loop's
 * permit, stop the microphone buffer, close the camera's talk channel, then mark NoOpen and clear
 * closeRequested. The optional listener hears success or the system's last error.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.IXmTalkManager;
import com.nordaren.core.sysInterface.OnXmEndTalkListener;
import com.nordaren.utils.ThreadUtil;

/**
 * Closes talk: the send loop ends when the state leaves Opened, then the microphone and the
 * camera's talk channel are closed.
 */
class EndTalkTask implements Runnable {
	final TalkManager talkManager;
	final OnXmEndTalkListener listener;

	EndTalkTask(TalkManager talkManager, OnXmEndTalkListener listener) {
		this.talkManager = talkManager;
		this.listener = listener;
	}

	@Override
	public void run() {
		ThreadUtil.setThreadName("xmEndTalk thread");
		talkManager.setCurState(IXmTalkManager.TalkState.Closing);
		// wait for the send loop to hand back its permit
		try {
			// Acquiring blocks until the send loop releases its permit. Releasing at once leaves
			// the permit free for the next session.
			talkManager.talkSemaphore.acquire();
			talkManager.talkSemaphore.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		talkManager.audioBuffer.stopRecord();
		boolean ok = talkManager.nativeApi.native_xmCtrlTalk(talkManager.cameraId, false);
		// The state becomes NoOpen even when the native close failed.
		talkManager.setCurState(IXmTalkManager.TalkState.NoOpen);
		talkManager.closeRequested = false;
		if (listener != null) {
			if (ok) {
				listener.onSuc();
			} else {
				listener.onCloseTalkErr(talkManager.xmSystem.xmGetErrInfo());
			}
		}
	}
}
