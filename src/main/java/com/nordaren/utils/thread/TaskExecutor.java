/*
 * Submits tasks to a pool of daemon threads and returns a TaskFuture, whose get blocks until the
 * task ends.
 */
package com.nordaren.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * 时间轴自动回滚等任务的执行器; TaskFuture.get 等任务结束.
 */
public class TaskExecutor {

	public static class TaskFuture {
		private final Future<?> future;

		TaskFuture(Future<?> future) {
			this.future = future;
		}

		public void get() throws Exception {
			// Throws ExecutionException wrapping the task's own failure, or InterruptedException
			// if the waiting thread is interrupted.
			future.get();
		}
	}

	private static final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xm-timeline");
			t.setDaemon(true);
			return t;
		}
	});

	public static TaskFuture execute(Runnable task) {
		return new TaskFuture(pool.submit(task));
	}
}
