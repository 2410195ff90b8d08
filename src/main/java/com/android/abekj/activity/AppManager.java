/*
 * Keeps one shared stack of open screens behind a lazily created singleton: a screen pushes itself
 * when created, and a single finishAllActivity call later finishes every screen still on it. All
 * methods synchronize on the one instance, while the stack itself is static and created on the
 * first add.
 */
package com.android.abekj.activity;

import android.app.Activity;

import java.util.Stack;

/**
 * Stack of the purchase/payment flow's screens: each registers itself with addActivity(this), and
 * the success screens close them all with finishAllActivity().
 */
public class AppManager {

	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** Adds a screen to the stack (once). */
	public synchronized void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		// Screens closed on their own since are dropped here.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			// Walking from the top down lets remove(i) run without skipping entries; dropping the
			// same screen first means a second add moves it to the top instead of listing it
			// twice.
			Activity a = activityStack.get(i);
			if (a == activity || a.isFinishing()) {
				activityStack.remove(i);
			}
		}
		activityStack.add(activity);
	}

	/** Finishes one screen and takes it off the stack. */
	public synchronized void finishActivity(Activity activity) {
		if (activity != null) {
			if (activityStack != null) {
				activityStack.remove(activity);
			}
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** Finishes every screen on the stack and empties it. */
	public synchronized void finishAllActivity() {
		if (activityStack == null) {
			return;
		}
		for (Activity activity : activityStack) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared after the loop, not inside it, so the iteration is not disturbed.
		activityStack.clear();
	}
}
