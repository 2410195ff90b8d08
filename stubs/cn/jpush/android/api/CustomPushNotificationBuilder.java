// Stand-in for the JPush SDK (cn.jpush.android.api, not served here): a notification builder with
// the app's own layout (layout id and the ids of its icon, title and text views).
package cn.jpush.android.api;

import android.content.Context;

/**
 * Only holds the layout and view ids; nothing here inflates the layout or fills its views, as
 * JPush's builder does.
 */
public class CustomPushNotificationBuilder extends BasicPushNotificationBuilder {

	public final int layout;
	public final int layoutIconId;
	public final int layoutTitleId;
	public final int layoutContentId;

	/** Icon shown in the expanded notification. */
	public int layoutIconDrawable;

	public CustomPushNotificationBuilder(Context context, int layout, int layoutIconId, int layoutTitleId, int layoutContentId) {
		super(context);
		this.layout = layout;
		this.layoutIconId = layoutIconId;
		this.layoutTitleId = layoutTitleId;
		this.layoutContentId = layoutContentId;
	}
}
