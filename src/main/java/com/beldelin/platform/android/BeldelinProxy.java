/*
 * Single object the game calls. It holds the meta-data, the loaded channel plug-in (stub) and the
 * listeners that plug-ins read. load must run, from onCreate or init, before the stub or
 * BeldelinConf is used. When loading fails the stub becomes null, and each forwarding method then
 * does nothing. init starts the automatic update check even after a failed load.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Loads the channel plug-in named by the meta-data Beldelin.gamecenter when the application starts
 * (init reuses it) and hands the game's calls on to it.
 */
public class BeldelinProxy {
	private static final BeldelinProxy INSTANCE = new BeldelinProxy();

	/**
	 * Replaced by each load; until then it is an empty Bundle, so getMetaData lookups return null
	 * or defaults.
	 */
	public Bundle gameInfo = new Bundle();
	public Beldelin.LogoutListener logoutListener;
	public Beldelin.PurchaseListener purchaseListener;
	/**
	 * Package-private so code in this package, such as the tests, can reach the loaded plug-in.
	 */
	BeldelinProxyStub stub;

	public static BeldelinProxy getInstance() {
		return INSTANCE;
	}

	public Bundle getMetaData() {
		return gameInfo;
	}

	/**
	 * Reads the meta-data, loads BeldelinConf and the plug-in named by Beldelin.gamecenter, kept while
	 * that name stays.
	 */
	private void load(Context context) throws Exception {
		gameInfo = BeldelinUtil.readMetaData(context);
		String name = gameInfo.getString("Beldelin.gamecenter");
		// For gamecenter aligames, the class loaded is
		// com.beldelin.platform.android.gamecenter.aligames.BeldelinProxyStubImpl4aligames. The
		// plug-in needs a public no-argument constructor, as newInstance requires.
		String plugIn = "com.beldelin.platform.android.gamecenter." + name + ".BeldelinProxyStubImpl4" + name;
		BeldelinConf.load(context, gameInfo);
		// The existing instance is kept while the class name is unchanged, so the state set up in
		// onCreate survives the later init.
		if (stub == null || !stub.getClass().getName().equals(plugIn)) {
			stub = (BeldelinProxyStub) Class.forName(plugIn).newInstance();
		}
	}

	public void onCreate(Application application) {
		try {
			load(application);
			stub.onCreate(application);
		} catch (Exception e) {
			BeldelinUtil.logd("BeldelinProxy", "onCreate failed: " + e);
			// With no plug-in loaded, every later forwarded call is skipped.
			stub = null;
		}
	}

	public void init(Activity activity, Beldelin.initCallback callback) {
		try {
			load(activity);
		} catch (Exception e) {
			BeldelinUtil.logd("BeldelinProxy", "init failed for " + gameInfo.getString("Beldelin.gamecenter") + ": " + e);
			stub = null;
			// The callback is answered with -1 and the plug-in's own init is skipped, because stub
			// is now null.
			callback.onComplete(-1, "init failed: " + e);
		}
		if (stub != null) {
			stub.init(activity, callback);
		}
		BeldelinUpdater.getInstance().startAutoUpdate(activity);
	}

	public void setLogoutListener(Beldelin.LogoutListener listener) {
		logoutListener = listener;
	}

	/**
	 * Paid orders that the plug-in reports are looked up on the pay server; the listener gets the
	 * server's retcode and its reply.
	 */
	public void setPurchaseSuccessListener(final Beldelin.PurchaseListener listener) {
		// The plug-in reports the paid order's id as the message. Its retCode is not used, and the
		// game's listener receives the retcode and reply from the order_info lookup.
		purchaseListener = new Beldelin.PurchaseListener() {
			@Override
			public void onComplete(int retCode, String orderId) {
				Beldelin.getOrderInfo(orderId, listener);
			}
		};
	}

	public void setBeldelinServerId(String serverId) {
		Beldelin.setServerId(serverId);
	}

	public void doLogin(Activity activity, Beldelin.LoginListener listener) {
		if (stub != null) {
			stub.doLogin(activity, listener);
		}
	}

	public void purchase(Activity activity, String itemName, int price, int rate, String orderId,
			Beldelin.PurchaseDialogListener listener) {
		if (stub != null) {
			stub.purchase(activity, itemName, price, rate, orderId, listener);
		}
	}

	/**
	 * Only logs; the plug-in is not told about onStart.
	 */
	public void onStart(Activity activity) {
		BeldelinUtil.logd("BeldelinProxy", "onStart");
	}

	/**
	 * Only logs; the intent does not reach the plug-in.
	 */
	public void onNewIntent(Activity activity, Intent intent) {
		BeldelinUtil.logd("BeldelinProxy", "onNewIntent");
	}

	public void onPause(Activity activity) {
		if (stub != null) {
			stub.onPause(activity);
		}
	}

	public void onResume(Activity activity) {
		if (stub != null) {
			stub.onResume(activity);
		}
	}

	public void onRestart(Activity activity) {
		if (stub != null) {
			stub.onRestart(activity);
		}
	}

	public void onStop(Activity activity) {
		if (stub != null) {
			stub.onStop(activity);
		}
	}

	public void onDestroy(Activity activity) {
		if (stub != null) {
			stub.onDestroy(activity);
		}
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (stub != null) {
			stub.onActivityResult(activity, requestCode, resultCode, data);
		}
	}
}
