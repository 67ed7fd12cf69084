/*
 * Receives a broadcast and passes its context and intent directly to a newly created
 * BeldelinReceiver, one new instance per broadcast.
 */
package com.prilarel.coclua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beldelin.platform.android.BeldelinReceiver;

public class AdInstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		new BeldelinReceiver().onReceive(context, intent);
	}
}
