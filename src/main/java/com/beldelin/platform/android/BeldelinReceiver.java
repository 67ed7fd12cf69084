/*
 * Stores the referrer extra of a received broadcast in the beldelin shared preferences, where
 * Beldelin.initAd reads it. A broadcast without the extra leaves any stored value in place.
 */
package com.beldelin.platform.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the install referrer that Google Play broadcasts, for Beldelin.initAd.
 */
public class BeldelinReceiver extends BroadcastReceiver {
	static final String PREFS = "beldelin";
	static final String REFERRER = "referrer";

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra(REFERRER);
		BeldelinUtil.logd("BeldelinReceiver", "referrer:" + referrer);
		if (referrer != null) {
			context.getSharedPreferences(PREFS, 0).edit().putString(REFERRER, referrer).commit();
		}
	}
}
