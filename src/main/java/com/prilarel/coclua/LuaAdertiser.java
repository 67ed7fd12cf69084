/*
 * Lets Lua report a named event with JSON parameters. The call is logged, and if an activity
 * instance exists it is forwarded on the UI thread to the activity's advertiser handler; it is
 * dropped when there is no handler.
 */
package com.prilarel.coclua;

import android.util.Log;

public class LuaAdertiser {
	
	private static final String	TAG = LuaAdertiser.class.getCanonicalName();

	static public void trackEvent( final String eventName, final String jsonParam) {
		Log.d(TAG, "trackEvent(" + eventName + ", " + jsonParam  + ")" );
		if( Coclua.context != null ) {
			Coclua.context.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					AdvertiserHandler adh = Coclua.getAdvertiserHandler();
					if( adh != null ) {
						adh.advertiserTrackEvent(eventName, jsonParam);
					}
				}
			});
		}
	}
}
