/*
 * Contract for a channel plug-in. BeldelinProxy instantiates it by reflection with a no-argument
 * constructor, calls onCreate with the Application and init with an Activity, and forwards login,
 * purchase and the activity lifecycle calls. reLogin and exit are not forwarded by BeldelinProxy
 * and are called on the plug-in directly.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * A channel SDK plug-in, loaded by BeldelinProxy from the meta-data Beldelin.gamecenter.
 */
public interface BeldelinProxyStub {
	void init(Activity activity, Beldelin.initCallback callback);

	void doLogin(Activity activity, Beldelin.LoginListener listener);

	void reLogin(Activity activity, Beldelin.LoginListener listener);

	void purchase(Activity activity, String itemName, int price, int rate, String orderId,
			Beldelin.PurchaseDialogListener listener);

	void exit(Activity activity, Beldelin.ExitCallback callback);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onCreate(Application application);

	void onDestroy(Activity activity);

	void onPause(Activity activity);

	void onRestart(Activity activity);

	void onResume(Activity activity);

	void onStop(Activity activity);
}
