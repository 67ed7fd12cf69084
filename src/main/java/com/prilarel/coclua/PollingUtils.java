/*
 * Sets a one-shot wall-clock alarm that starts PollingService to post a notice. The static context
 * must be set before any call.
 */
package com.prilarel.coclua;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules a notice: an alarm that many seconds from now starts PollingService, which posts it.
 */
public class PollingUtils {
	public static Context context;

	public static void startPollingService(int requestCode, long seconds, String text) {
		Intent intent = new Intent(context, PollingService.class)
				.putExtra(PollingService.TEXT, text)
				.putExtra(PollingService.ID, requestCode);
		// The request code keys the PendingIntent. Scheduling again with the same code replaces
		// the earlier text and alarm, while different codes coexist.
		PendingIntent operation = PendingIntent.getService(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// seconds 60 fires at the current time plus 60000 ms, waking the device if needed.
		manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000, operation);
	}
}
