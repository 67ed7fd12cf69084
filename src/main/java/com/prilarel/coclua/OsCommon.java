/*
 * Static helpers that report app and device details and schedule notices through the polling
 * service.
 */
package com.prilarel.coclua;

import android.os.Build;
import android.util.Log;

import java.util.TimeZone;

/**
 *  java util function 
 */
public class OsCommon {

	private static final String TAG = OsCommon.class.getCanonicalName();

	public static String getVersionName() {
		Log.d(TAG, "getVersionName.......");
		return Coclua.versionName;
	}
	
	public static String getPackageName() {
		Log.d(TAG, "getPackageName.......");
		return Coclua.packageId;
	}

	public static void showNotice(String time, String text, final int requestCode, final int timeType) {
		Log.d(TAG, "set notice in OsCommon:");
		// The time string must be a decimal long, or parseLong throws NumberFormatException.
		PollingUtils.startPollingService(requestCode, Long.parseLong(time), text);		
	}

	public static String getTimezoneName() {
		// The log shows the readable display name, but the returned value is the zone ID, such as
		// "Europe/Paris".
		Log.d(TAG, "getTimezoneName......."+TimeZone.getDefault().getDisplayName());
		return TimeZone.getDefault().getID();
	}
	
	public static String getDeviceModel() {
		Log.d(TAG, "getDeviceModel.......");
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The check is case-sensitive: manufacturer "Maker" with model "A1" gives "Maker|A1",
		// while model "Maker A1" is returned unchanged.
		if (!model.startsWith(manufacturer))
		{
			model = manufacturer + "|" + model;
		}
		Log.d(TAG, "getDeviceModel......."+model);
		return model;
	}
}
