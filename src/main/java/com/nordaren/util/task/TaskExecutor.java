/*
 * Runs each submitted runnable on a daemon pool thread as a Task, followed by any runnables
 * chained to it, one after another on that same thread. Tasks from separate submits may run at the
 * same time.
 */
package com.nordaren.util.task;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 摄像机设置任务的执行器. submit 返回的 Task 可以用 chain 在其后排队更多任务 (依次执行);
 * Task 已结束时 chain 返回 null.
 */
public class TaskExecutor {

	public static class Task implements Runnable {
		private final LinkedList<Runnable> queue = new LinkedList<>();
		private boolean done = false;

		Task(Runnable first) {
			queue.add(first);
		}

		public synchronized boolean isDone() {
			return done;
		}

		public synchronized Task chain(Runnable next) {
			if (done) {
				return null;
			}
			queue.add(next);
			return this;
		}

		@Override
		public void run() {
			while (true) {
				Runnable r;
				// Polling and setting done share the lock with chain, so a chained runnable is
				// either queued before the Task ends or refused with null, and is never lost.
				synchronized (this) {
					r = queue.poll();
					if (r == null) {
						done = true;
						return;
					}
				}
				try {
					r.run();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xm-info-task");
			t.setDaemon(true);
			return t;
		}
	});

	public static Task submit(Runnable r) {
		Task task = new Task(r);
		pool.execute(task);
		return task;
	}
}
