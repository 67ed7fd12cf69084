/*
 * Started by the alarm that PollingUtils sets. It posts one notification carrying the intent's
 * text and request code, then stops itself.
 */
package com.prilarel.coclua;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Posts the notice that PollingUtils scheduled, titled with the app's name.
 */
public class PollingService extends Service {
	static final String TEXT = "text";
	static final String ID = "requestCode";
	private static final String CHANNEL = "notice";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Creating a channel that already exists does nothing. The Android versions this builder
		// targets require a channel before notifying.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, Coclua.appName,
				NotificationManager.IMPORTANCE_DEFAULT));
		Notification notice = new Notification.Builder(this, CHANNEL)
				.setContentTitle(Coclua.appName)
				.setContentText(intent.getStringExtra(TEXT))
				.setSmallIcon(Coclua.appIconId)
				.setAutoCancel(true)
				.build();
		// A notice with the same request code replaces the earlier one. A missing code falls back
		// to 0.
		manager.notify(intent.getIntExtra(ID, 0), notice);
		stopSelf(startId);
		// Not sticky, so the system does not restart the service with a null intent after killing
		// it.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
