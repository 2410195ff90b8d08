/*
 * Opens talk on the camera through the native layer, then starts microphone recording and the
 * TalkManager send loop, reporting each outcome to the listener. If opening fails or record
 * permission is missing, the talk state goes back to NoOpen.
 */
package com.nordaren.core.sys;

import com.nordaren.core.audio.AudioBuffer;
import com.nordaren.core.sysInterface.IXmTalkManager;
import com.nordaren.core.sysInterface.OnXmBeginTalkListener;
import com.nordaren.utils.ThreadUtil;
import com.nordaren.utils.executor.TaskExecutor;

class BeginTalkTask implements Runnable
{
	final TalkManager talkManager;

	final OnXmBeginTalkListener listener;

	BeginTalkTask(TalkManager talkManager, OnXmBeginTalkListener listener)
	{
		this.talkManager = talkManager;
		this.listener = listener;
	}

	@Override
	public void run()
	{
		ThreadUtil.setThreadName("xmBeginTalk thread");
		if (!talkManager.nativeApi.native_xmCtrlTalk(
				talkManager.cameraId, true))
		{
			if (listener != null)
			{
				listener.onOpenTalkErr(talkManager.xmSystem.xmGetErrInfo());
			}

			talkManager.setCurState(IXmTalkManager.TalkState.NoOpen);

		} else
		{
			// Recording, the Opened state and the send loop are reached only with a non-null
			// listener; with a null listener a successful open leaves the state at Opening, as
			// xmBeginTalk set it.
			if (listener != null)
			{
				talkManager.audioBuffer.startRecord();
				if (talkManager.audioBuffer.getState() == AudioBuffer.STATE_NO_PERMISSION)
				{
					// Without record permission, the talk that was just opened is closed again
					// before the listener is told.
					talkManager.nativeApi.native_xmCtrlTalk(
							talkManager.cameraId, false);
					listener.onNoRecordPermission();
					talkManager.setCurState(IXmTalkManager.TalkState.NoOpen);
					return;
				}

				// This must come before talkRunnable is started, because its loop runs only while
				// the state is Opened.
				talkManager.setCurState(IXmTalkManager.TalkState.Opened);
				talkManager.lock.lock();
				try
				{
					talkManager.lockCondition.signalAll();
				} catch (Exception e)
				{

					e.printStackTrace();
				}
				talkManager.lock.unlock();
				if (!talkManager.talkRunnable.running)
				{
					TaskExecutor.execute(talkManager.talkRunnable);
				}
				listener.onSuc();
			}
		}
	}

}
