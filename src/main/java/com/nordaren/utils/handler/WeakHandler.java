/*
 * A Handler that keeps only a weak reference to its owner and passes each message, with the owner,
 * to a callback. Messages are dropped once the owner is collected, or while no callback is set.
 */
package com.nordaren.utils.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 只弱引用其主人的 Handler; 主人被回收后消息不再处理.
 */
public class WeakHandler<T> extends Handler {

	public interface MessageCallback<T> {
		boolean handleMessage(T owner, Message msg);
	}

	private final WeakReference<T> ownerRef;
	private MessageCallback<T> callback;

	public WeakHandler(T owner, Looper looper) {
		super(looper);
		this.ownerRef = new WeakReference<T>(owner);
	}

	public WeakHandler(T owner, Looper looper, MessageCallback<T> callback) {
		this(owner, looper);
		this.callback = callback;
	}

	public void setMessageCallback(MessageCallback<T> callback) {
		this.callback = callback;
	}

	public T getOwner() {
		return ownerRef.get();
	}

	@Override
	public void handleMessage(Message msg) {
		T owner = ownerRef.get();
		if (owner != null && callback != null) {
			// The boolean the callback returns is ignored.
			callback.handleMessage(owner, msg);
		}
	}
}
