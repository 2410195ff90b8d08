// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface, not served here). Nothing remote:
// the Jiguang push servers cannot be reached, so no push ever arrives and the app's receiver gets
// only what is sent to it. What the app sets is kept in memory for this process: the device's
// tags, the notification builders by id, and whether push is stopped (as on a fresh install, it
// is not).
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class JPushInterface {

	private static final Set<String> tags = new LinkedHashSet<String>();
	private static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<Integer, BasicPushNotificationBuilder>();
	private static boolean pushStopped = false;
	private static boolean debugMode = false;
	private static Context appContext;

	/** With debug mode on, the SDK logs what it does. */
	public static synchronized void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/** Starts the push service for the app; here only the app's context is kept (nothing to connect to). */
	public static synchronized void init(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		log("init");
	}

	private static void log(String what) {
		if (debugMode) {
			android.util.Log.d("JPush", what);
		}
	}

	/** Adds tags to this device; sequence identifies the call in the SDK's answer. */
	public static void addTags(Context context, int sequence, Set<String> newTags) {
		if (newTags == null) {
			return;
		}
		synchronized (tags) {
			for (String t : newTags) {
				if (t != null && t.length() > 0) {
					tags.add(t);
				}
			}
		}
		log("addTags " + newTags);
	}

	public static void deleteTags(Context context, int sequence, Set<String> oldTags) {
		if (oldTags == null) {
			return;
		}
		synchronized (tags) {
			tags.removeAll(oldTags);
		}
		log("deleteTags " + oldTags);
	}

	public static synchronized boolean isPushStopped(Context context) {
		return pushStopped;
	}

	public static synchronized void resumePush(Context context) {
		pushStopped = false;
		log("resumePush");
	}

	/**
	 * The builder is only stored and never read, so unlike JPush it never shapes a notification.
	 */
	public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
		synchronized (builders) {
			builders.put(builderId, builder);
		}
	}
}
