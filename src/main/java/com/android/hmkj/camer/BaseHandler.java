/*
 * The Handler runs on the main looper whichever thread creates it. The owner is held weakly, so
 * queued messages do not keep it alive, and each message or posted task is checked against the
 * owner before it runs.
 */
package com.android.hmkj.camer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 只弱引用其主人的 Handler (主线程). 主人已被回收, 或主人实现 BaseHandlerRef 且
 * isRefUseful() 为 false 时, 不再执行投递给它的任务和消息.
 */
public class BaseHandler<T> extends Handler {
	private final WeakReference<T> mRef;

	public BaseHandler(T owner) {
		super(Looper.getMainLooper());
		mRef = new WeakReference<T>(owner);
	}

	public T getOwner() {
		return mRef.get();
	}

	/** 主人是否还能接收任务 */
	public boolean isOwnerUseful() {
		T owner = mRef.get();
		if (owner == null) {
			return false;
		}
		if (owner instanceof BaseHandlerRef) {
			return ((BaseHandlerRef) owner).isRefUseful();
		}
		return true;
	}

	@Override
	public void dispatchMessage(Message msg) {
		if (!isOwnerUseful()) {
			return;
		}
		super.dispatchMessage(msg);
	}
}
