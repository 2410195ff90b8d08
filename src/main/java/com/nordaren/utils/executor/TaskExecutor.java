/*
 * Runs each task on a daemon thread from a growing pool. If a task throws, the error is printed
 * and, when a listener is set, reported with the simple name of the task's class.
 */
package com.nordaren.utils.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SDK 的后台线程池 (对讲等长任务各占一条线程).
 */
public class TaskExecutor {

	public interface LogListener {
		void onLog(String message);
	}

	private static volatile LogListener logListener;

	private static final AtomicInteger count = new AtomicInteger();

	private static final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			// The counter gives each new thread its own number, starting at 1.
			Thread t = new Thread(r, "xm-executor-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	});

	public static void setLogListener(LogListener listener) {
		logListener = listener;
	}

	public static void execute(final Runnable task) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} catch (Throwable e) {
					e.printStackTrace();
					// The listener is read once into a local, so a concurrent setLogListener(null)
					// cannot clear it between the check and the call.
					LogListener l = logListener;
					if (l != null) {
						l.onLog("task " + task.getClass().getSimpleName() + " failed: " + e);
					}
				}
			}
		});
	}
}
