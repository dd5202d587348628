/*
 * Handles Google push service broadcasts. A REGISTRATION broadcast passes its registration id to
 * Analytics, which sends it to the server. A RECEIVE broadcast becomes a notification that opens
 * the activity Analytics holds from initMessaging. Broadcasts with any other action are ignored.
 */
package com.dalvitra.api.analytics;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes Google's push service answers: the registration id goes to the analytics server, and
 * a message is shown as a notification that opens the activity given to initMessaging.
 */
public class AnalyticsPushReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "analytics_messages";

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");
			// A REGISTRATION broadcast without an id sends nothing.
			if (registrationId != null) {
				Analytics.sharedInstance().onRegistrationId(registrationId);
			}
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			Class<? extends Activity> cls = Analytics.sharedInstance().getMessagingActivity();
			String message = intent.getStringExtra("message");
			// The message is dropped when no activity was registered or when the broadcast carries
			// no text.
			if (cls != null && message != null) {
				showNotification(context, cls, message);
			}
		}
	}

	private static void showNotification(Context context, Class<? extends Activity> cls, String message) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel whose id already exists leaves that channel in place, so running this
		// for each message is harmless.
		manager.createNotificationChannel(
				new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for cls and only
		// updates its extras.
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, cls),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(message).setContentIntent(open).setAutoCancel(true).build();
		// The notification id is fixed at 1, so each new message replaces the one shown before
		// instead of adding another.
		manager.notify(1, notification);
	}
}
