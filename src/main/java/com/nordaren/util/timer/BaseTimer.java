/*
 * Calls onTick on a daemon timer thread, once or repeatedly; every start replaces any earlier
 * timer, so at most one timer is live.
 */
package com.nordaren.util.timer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时器: isCycle 为 true 时每 period 毫秒调一次 onTick, 否则只调一次.
 */
public abstract class BaseTimer {
	private final boolean isCycle;
	private Timer timer;

	public BaseTimer(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public abstract void onTick();

	/** immediately 为 true 时立即第一次回调 */
	public synchronized void start(long period, boolean immediately) {
		stopIfStarted();
		final Timer t = new Timer("xm-timer", true);
		timer = t;
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				onTick();
				// A one-shot timer ends itself after its tick, but only if no later start has put
				// a new timer in place meanwhile.
				if (!isCycle) {
					stopIfCurrent(t);
				}
			}
		};
		// Example: start(1000, false) gives the first tick after 1000 ms, then one every 1000 ms
		// when cycling.
		long delay = immediately ? 0 : period;
		if (isCycle) {
			timer.schedule(task, delay, period);
		} else {
			timer.schedule(task, delay);
		}
	}

	private synchronized void stopIfCurrent(Timer t) {
		if (timer == t) {
			stopIfStarted();
		}
	}

	public synchronized boolean isStarted() {
		return timer != null;
	}

	public synchronized void stopIfStarted() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
