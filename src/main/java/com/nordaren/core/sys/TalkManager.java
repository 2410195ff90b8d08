/*
 * Controls two-way talk with one camera through a small state machine. xmBeginTalk moves NoOpen to
 * Opening and hands off to BeginTalkTask, which sets Opened and starts TalkRunnable. xmEndTalk
 * hands off to EndTalkTask once per close request. TalkRunnable streams recorded audio to the
 * camera while the state stays Opened. The state is read and written only through stateLock, and
 * BeginTalkTask signals lockCondition once talk opens.
 */
package com.nordaren.core.sys;

import com.nordaren.core.audio.AudioBuffer;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.sysInterface.IXmTalkManager;
import com.nordaren.core.sysInterface.OnXmBeginTalkListener;
import com.nordaren.core.sysInterface.OnXmEndTalkListener;
import com.nordaren.core.sysInterface.OnXmTalkVolumListener;
import com.nordaren.utils.ThreadUtil;
import com.nordaren.utils.executor.TaskExecutor;

import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 负责sdk和摄像头间对讲功能的控制(双向),能够启动对讲功能
 *
 */
public class TalkManager extends BaseDevManager implements IXmTalkManager
{
	private TalkState talkState = TalkState.NoOpen;
	private OnXmTalkVolumListener talkVolumeListener;
	private Object stateLock = new Object();
	Lock lock;
	Condition lockCondition;
	/**
	 * Holds one permit, which TalkRunnable keeps for the whole of its send loop.
	 */
	Semaphore talkSemaphore;
	TalkRunnable talkRunnable;
	/**
	 * Set by xmEndTalk before it starts EndTalkTask; while true, further end requests only report
	 * closing.
	 */
	boolean closeRequested;
	AudioBuffer audioBuffer;

	TalkManager(int ownerType)
	{
		super(ownerType);
		lock = new ReentrantLock(false);
		lockCondition = lock.newCondition();
		talkSemaphore = new Semaphore(1);
		talkRunnable = new TalkRunnable();
		closeRequested = false;
		audioBuffer = new AudioBuffer();
	}

	@Override
	/** 返回当前对讲状态 */
	public TalkState getCurState()
	{
		synchronized (stateLock)
		{
			return talkState;
		}
	}

	final void setCurState(TalkState newState)
	{
		synchronized (stateLock)
		{
			this.talkState = newState;
		}
	}

	class TalkRunnable implements Runnable
	{
		boolean running = false;

		private TalkRunnable()
		{
		}

		/**
		 * Being synchronized, only one thread at a time runs the loop on this instance; the
		 * running flag lets BeginTalkTask skip starting it again.
		 */
		@Override
		public synchronized void run()
		{
			ThreadUtil.setThreadName("TalkRunnable thread");
			running = true;
			try
			{
				talkSemaphore.acquire();
			} catch (Exception e)
			{

				e.printStackTrace();
			}

			while (getCurState() == TalkState.Opened)
			{
				// Polled every 25 ms; a null read just waits for the next round.
				byte[] tmp = audioBuffer.readData();
				if (tmp != null)
				{
					nativeApi.native_xmSendTalkData(cameraId, tmp,
							tmp.length);
					// Skipped if the volume listener passed to xmBeginTalk was null.
					OnXmTalkVolumListener volumeListener = talkVolumeListener;
					if (volumeListener != null)
						volumeListener.onVolumeChange(audioBuffer.getVolume());
				}

				try
				{
					Thread.sleep(25);
				} catch (Exception e)
				{

					e.printStackTrace();
				}
			}

			try
			{
				talkSemaphore.release();
			} catch (Exception e)
			{

				e.printStackTrace();
			}

			running = false;
		}
	}

	@Override
	/** 启动对讲 */
	public boolean xmBeginTalk(OnXmBeginTalkListener listener, OnXmTalkVolumListener volumelistener)
	{
		if (!xmSystem.xmCheckPermisson(
				XmPermissonAction.Ctrl_Talk, cameraId))
		{
			listener.onOpenTalkErr(new XmErrInfo(123L, 40002L, ""));
			return false;
		}
		// Set before the state check, so a call made while already talking still replaces the
		// volume listener.
		talkVolumeListener = volumelistener;
		if (getCurState() == TalkState.Closing
				|| getCurState() == TalkState.Opening
				|| getCurState() == TalkState.Opened)
		{
			if (listener != null)
				listener.onAlreadyTalking();
			return true;
		}

		setCurState(TalkState.Opening);
		TaskExecutor.execute(new BeginTalkTask(TalkManager.this, listener));
		return true;
	}


	@Override
	/** 关闭对讲 */
	public boolean xmEndTalk(OnXmEndTalkListener listener)
	{
		if (!xmSystem.xmCheckPermisson(
				XmPermissonAction.Ctrl_Talk, cameraId))
		{
			listener.onCloseTalkErr(new XmErrInfo(123L, 40002L, ""));
			return false;
		}
		if (getCurState() == TalkState.Closing)
		{
			if (listener != null)
			{
				listener.onTalkClosing();
			}

			return true;
		}

		if (getCurState() == TalkState.NoOpen)
		{
			if (listener != null)
				listener.onAlreadyClosed();
			return true;
		}

		// Closing and NoOpen are answered first; an Opening or Opened state then starts a single
		// EndTalkTask unless a close is already requested.
		if (closeRequested)
		{
			if (listener != null)
			{
				listener.onTalkClosing();
			}
			return true;
		}

		closeRequested = true;
		TaskExecutor.execute(new EndTalkTask(TalkManager.this, listener));
		return true;

	}

}
