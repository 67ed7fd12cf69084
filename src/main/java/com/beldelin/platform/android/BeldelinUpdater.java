/*
 * Checks a remote endpoint for a newer app version, then either shows an update dialog or reports
 * a result code through a one-shot Callback. startAutoUpdate or checkUpdateManually sets the
 * singleton's shared state, checkUpdate sends the request on a worker thread, handleResponse
 * parses, caches and compares the reply, and callback reports the result on the UI thread. Codes
 * used here are 0 for no update, 1 for an empty URL, 2 for a parse or server error and 3 for a
 * network failure.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class BeldelinUpdater {

	public interface Callback {
		void onComplete(int errorCode, String retMsg);
	}

	private static final BeldelinUpdater INSTANCE = new BeldelinUpdater();
	
	static String TAG = "BeldelinUpdater";
	
	private BeldelinUpdater() {
	}
	
	static BeldelinUpdater getInstance() {
		return INSTANCE;
	}
	
	private ExecutorService executor;
	
	/**
	 * Each step returns early once the Activity has been collected.
	 */
	WeakReference<Activity> activityRef;
	
	BeldelinLang lang;
	
	private String mAppId;
	
	private int retryCount = 0;
	
	private boolean dialogShown = false;
	
	private String currentVersion = "";
	
	final void startAutoUpdate(Activity activity) {
		String autoUpdate = BeldelinConf.getParam("autoUpdate");
		// The values "null", "false" and empty turn auto-update off, and "true" means the package
		// name is used as the app id.
		if ("null".equals(autoUpdate) || "false".equals(autoUpdate)) {
			return;
		}
		if (TextUtils.isEmpty(autoUpdate)) {
			return;
		}
		if ("true".equals(autoUpdate)) {
			autoUpdate = activity.getPackageName();
		}
		BeldelinUtil.logd(TAG, "autoUpdate:" + autoUpdate);
		mAppId = autoUpdate;
		retryCount = 0;
		dialogShown = false;
		lang = BeldelinLang.getInstance();
		activityRef = new WeakReference<Activity>(activity);
		currentVersion = BeldelinUtil.getApplicationVersion(activity);
		
		completeCallback = null;
		checkUpdate();
	}
	
	final void checkUpdateManually(Activity activity, Callback listener) {
		this.completeCallback = listener;
		retryCount = 0;
		lang = BeldelinLang.getInstance();
		activityRef = new WeakReference<Activity>(activity);
		// Only startAutoUpdate sets mAppId, so with auto-update off a manual check reports code 0
		// at once.
		if (TextUtils.isEmpty(mAppId)) {
			callback(0, "Don't need update.");
			return;
		}
		// While an update dialog is up, no spinner is shown and checkUpdate returns early.
		if (!dialogShown) {
			BeldelinToastUtil.showProgressDialog(activity, "", lang.loading());
		}
		
		checkUpdate();
	}

	private Callback completeCallback;
	
	private void checkUpdate() {
		if (activityRef.get() == null) 
			return;
		if (dialogShown)
			return;
		if (TextUtils.isEmpty(BeldelinConf.getConf().getUpdateConf().getUrl())) {
			callback(1, "request url is empty.");
			return;
		}
		// After three attempts, the reply that handleResponse last stored is replayed instead of
		// making a network call.
		if (retryCount >= 3) {
			try {
				String resp = activityRef.get()
						.getSharedPreferences(TAG, 0).getString("resp", "");
				handleResponse(resp);
			} catch (JSONException e) {
				BeldelinUtil.logd(TAG, ":JSONException:" + e.getMessage());
				callback(2, ":JSONException:" + e.getMessage());
			}
			return;
		}
		retryCount++;
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		// A JSONException from handleResponse is caught here too, so a malformed reply is retried
		// like a network error. For example, attempts 1 and 2 fail, and each waits 5 s and calls
		// checkUpdate again from this worker. Attempt 3 then fails with retryCount at 3 and
		// reports code 3.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String url = BeldelinConf.getConf().getUpdateConf().getUrlWithParams("location,lang,pid");
					url += "&appid=" + mAppId;
					url += "&currentVersion=" + currentVersion;
					
					String result = BeldelinUtil.openUrl(url, "GET", null, "");
					handleResponse(result);
				} catch (Exception e) {
					BeldelinUtil.logd(TAG, ":onException:" + e.getMessage());
					if (retryCount < 3) {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e1) {
						}
						checkUpdate();
					} else {
						callback(3, ":onException:" + e.getMessage());
					}
				}
			}
		});
	}
	
	// 在UI线程回调结果，回调后清空回调
	final void callback(final int errorCode, final String message) {
		BeldelinUtil.logd(TAG, "callback:" + errorCode + ":retMsg:" + message + ":" + completeCallback);
		// Clearing the flag lets a later check show the dialog again, and the listener fires at
		// most once.
		dialogShown = false;
		if (activityRef.get() == null) return;
		activityRef.get().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BeldelinToastUtil.hideProgressDialog();
				if (completeCallback != null) {
					synchronized (completeCallback) {
						completeCallback.onComplete(errorCode, message);
						completeCallback = null;
					}
				}
			}
		});
	}
	
	/**
	 * Compares dot-separated integers and treats missing parts as 0. For example, "1.10" against
	 * "1.9" is newer because 10 > 9, while "2.0" against "2" is equal and gives false. An empty
	 * last version or any non-numeric part also gives false.
	 */
	private static boolean isNewerVersion(String lastVersion, String currentVersion) {
		if (lastVersion == null || "".equals(lastVersion)) return false;
		
		String[] currentVersionArray = currentVersion.split("\\.");
		String[] lastVersionArray = lastVersion.split("\\.");
		
		int loopCount = currentVersionArray.length > lastVersionArray.length ? currentVersionArray.length : lastVersionArray.length;
		
		int cv = 0;
		int lv = 0;
		for (int i = 0; i < loopCount; i++) {
			try {
				cv = i < currentVersionArray.length ? Integer.parseInt(currentVersionArray[i]) : 0;
				lv = i < lastVersionArray.length ? Integer.parseInt(lastVersionArray[i]) : 0;
			} catch (Exception e) {
				return false;
			}
			
			if (lv > cv) {
				return true;
			} else if (lv < cv) {
				return false;
			}
		}
		return false;
	}
	
	private void handleResponse(String result) throws JSONException {
		if (activityRef.get() == null) return;
		
		JSONObject retObj = BeldelinUtil.parseJson(result);
		int retcode = retObj.getInt("retcode");
		String retmsg = retObj.getString("retmsg");
		
		if (retcode == 0) {
			JSONObject data = retObj.getJSONObject("data");
			String lastVersion = data.getString("last_version");
			boolean forceUpdate = data.getBoolean("force_update");
			int updateType = data.getInt("update_type");
			String updateUrl = data.getString("update_url");
			String updateNotice = data.getString("update_notice");
			
			// The reply is stored only after retcode 0 and all data fields have parsed.
			activityRef.get().getSharedPreferences(TAG, 0)
				.edit().putString("resp", result).commit();
			if (isNewerVersion(lastVersion, currentVersion)) {
				BeldelinToastUtil.hideProgressDialog();
				
				if (activityRef.get() != null) {
					// This runs on a worker thread, and setting the flag before posting drops a
					// second reply that arrives before the dialog shows.
					if (dialogShown) return;
					
					dialogShown = true;
					activityRef.get().runOnUiThread(new UpdateDialogTask(this, updateNotice, forceUpdate, updateType, lastVersion, updateUrl));
				}
				
			} else {
				callback(0, "Don't need update");
			}
		} else {
			callback(2, retmsg);
		}
	}
	
}
