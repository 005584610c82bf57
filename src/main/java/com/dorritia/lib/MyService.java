/*
 * Turns each queued intent, on the IntentService's worker thread, into one notification. The
 * "body" extra is parsed as a JSON object, the "push" channel is registered, and a notification
 * carrying the message's "title" and "text" is posted that cancels itself when tapped.
 */
package com.dorritia.lib;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's push intent service: a push message, the JSON in the intent's "body" extra, is shown
 * as a notification with its "title" and "text".
 */
@SuppressWarnings("deprecation")
public class MyService extends IntentService {

	private static final String CHANNEL = "push";

	public MyService() {
		super("MyService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			JSONObject message = new JSONObject(intent.getStringExtra("body"));
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push",
					NotificationManager.IMPORTANCE_DEFAULT));
			Notification notification = new Notification.Builder(this, CHANNEL)
					.setSmallIcon(android.R.drawable.stat_notify_chat)
					.setContentTitle(message.optString("title"))
					.setContentText(message.optString("text"))
					.setAutoCancel(true)
					.build();
			// The current time, cut to an int, is the id, so later messages add notifications
			// instead of replacing earlier ones.
			manager.notify((int) System.currentTimeMillis(), notification);
		} catch (JSONException e) {
			Log.w("MyService", "not a push message", e);
		}
	}
}
