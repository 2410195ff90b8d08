/*
 * Posts runnables to the main looper; when each one comes up, it runs only if the owner has not
 * yet been garbage-collected.
 */
package com.nordaren.utils.handler;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * 把任务交到主线程执行, 主人已回收时丢弃.
 */
public class MainThreadPoster<T> {
	private final WeakReference<T> ownerRef;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public MainThreadPoster(T owner) {
		ownerRef = new WeakReference<T>(owner);
	}

	public void post(final Runnable r) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (ownerRef.get() != null) {
					r.run();
				}
			}
		});
	}
}
