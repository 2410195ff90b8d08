/*
 * Lazily creates two shared objects behind synchronized getters: a Handler on the main looper, and
 * a fixed pool of four daemon threads named net-1, net-2 and so on.
 */
package com.android.hmkj.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The main-thread handler and the pool that runs network work off the main thread.
 */
public class ThreadManager {

	private static Handler mainHandler;
	private static ExecutorService netWorkExecutor;

	public static synchronized Handler getMainHandler() {
		if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	/** Runs the task on a worker thread of the network pool. */
	public static void executeOnNetWorkThread(Runnable run) {
		// At most four tasks run at once; further tasks wait in the pool's unbounded queue.
		getNetWorkExecutor().execute(run);
	}

	private static synchronized ExecutorService getNetWorkExecutor() {
		// A shut-down pool is replaced, so a later task still runs, on a new pool.
		if (netWorkExecutor == null || netWorkExecutor.isShutdown()) {
			netWorkExecutor = Executors.newFixedThreadPool(4, new ThreadFactory() {
				private final AtomicInteger count = new AtomicInteger();

				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "net-" + count.incrementAndGet());
					// Daemon threads do not keep the process alive; a task still running when it
					// exits is cut off.
					t.setDaemon(true);
					return t;
				}
			});
		}
		return netWorkExecutor;
	}
}
