/*
 * Receives push-service broadcasts and branches on the action string. Most actions are only
 * logged. A notification-opened broadcast parses its JSON extra and can start the screen that
 * takes a title and url, the order detail screen, or both. The parsed title, url and order number
 * are kept in fields and overwritten on each opened notification. The private helpers either
 * register a notification channel on Android O and later, or post a notification directly on older
 * versions.
 */
package com.android.hmkj.Listener;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.app.NotificationCompat;

import com.android.abekj.activity.AboutUsActivity;
import com.android.abekj.activity.MyOrderDetail;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.Stringutil;
import com.android.ibeierbuy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	String orderNo;
	String title;
	String tsurl;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			CLog.e(TAG, "[MyReceiver] 接收Registration Id : " + regId);
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			CLog.e(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			CLog.e(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
			CLog.e(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			CLog.e(TAG, "[MyReceiver] 用户点击打开了通知"+bundle.getString("cn.jpush.android.EXTRA"));
			try {
				// A missing EXTRA is parsed as an empty object, so no screen is opened.
				JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA", "{}"));
				title = json.optString("title");
				tsurl = json.optString("url");

				// Both title and url must be non-empty for this screen to open. If either is
				// missing, nothing opens here, but the order check below still runs.
				if (!Stringutil.isEmptyString(title) && !Stringutil.isEmptyString(tsurl)) {
					Intent in = new Intent(context, AboutUsActivity.class);
					in.putExtra("title", title);
					in.putExtra("url", tsurl);
					// The whole push bundle is copied in as well, so the started screen also
					// receives the raw push extras.
					in.putExtras(bundle);
					// NEW_TASK is needed because a receiver's context is not an activity.
					// CLEAR_TOP reuses an existing instance in the task by clearing the activities
					// above it.
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(in);

				}

				// This check is independent of the one above, so an extra carrying title, url and
				// orderNo starts two activities, with the order detail started last.
				orderNo = json.optString("orderNo");
				if (!Stringutil.isEmptyString(orderNo)) {
					Intent in = new Intent(context, MyOrderDetail.class);
					in.putExtra("orderno", orderNo);
					in.putExtras(bundle);
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(in);

				}

			} catch (JSONException e) {
				// Only the JSONObject constructor can throw here, because the optString calls do
				// not. A malformed extra therefore opens no screen.
				CLog.e(TAG, "Get message extra JSON error!");
			}

		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
			CLog.e(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

		} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
			// The flag defaults to false when the extra is absent.
			boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
			CLog.e(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			CLog.e(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	private void showNotification(Context mContext) {
		// NotificationChannel exists only from API 26, so older devices take the
		// direct-notification path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			this.createNotificationChannel(mContext);
		} else {
			this.CreadNotification(mContext);
		}
	}




	private void CreadNotification(Context mContext) {
		NotificationManager manager =
				(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// This builder constructor takes no channel id, which is why it is used only below API 26.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		builder.setSmallIcon(R.drawable.table);

		// Points at an entry of the built-in audio media table by appending an id to its content
		// URI.
		String uri = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6").toString();
		builder.setSound(Uri.parse(uri));
		// The pattern alternates off and on durations in milliseconds: start at once, vibrate 500,
		// pause 1000, vibrate 1500.
		builder.setVibrate(new long[]{0, 500, 1000, 1500});
		// A fixed id of 2 means each call replaces the previous notification instead of adding
		// another.
		manager.notify(2, builder.build());
	}


	private void createNotificationChannel(Context mContext) {
		NotificationManager notificationManager =
				(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence name = "Channel1";

		int importance = NotificationManager.IMPORTANCE_HIGH;
		// Once a channel with this id exists, later creation calls do not change the sound,
		// vibration or importance that were registered first.
		NotificationChannel notificationChannel = new NotificationChannel("1", name, importance);

		notificationChannel.enableLights(true);
		notificationChannel.enableVibration(true);
		notificationChannel.setLightColor(Color.RED);
		notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		notificationChannel.setShowBadge(true);
		notificationChannel.setBypassDnd(true);

		String uri = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6").toString();
		notificationChannel.setSound(Uri.parse(uri), Notification.AUDIO_ATTRIBUTES_DEFAULT);
		notificationChannel.setVibrationPattern(new long[]{0, 500, 1000, 1500});
		// This only registers the channel; no notification is posted from this method.
		notificationManager.createNotificationChannel(notificationChannel);
	}


}
