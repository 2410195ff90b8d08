// Stand-in for the JPush SDK (cn.jpush.android.api, not served here): the settings of the
// notifications JPush shows for a builder id.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

	protected final Context context;

	/** Small icon in the status bar. */
	public int statusBarDrawable;
	/** Notification.FLAG_* bits. */
	public int notificationFlags;
	/** Notification.DEFAULT_* bits. */
	public int notificationDefaults;

	/**
	 * Only keeps the values; unlike JPush's builder, nothing in this stub turns them into a
	 * notification.
	 */
	public BasicPushNotificationBuilder(Context context) {
		this.context = context;
	}
}
