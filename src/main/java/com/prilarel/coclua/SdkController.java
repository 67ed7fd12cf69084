/*
 * Keeps one shared controller that the host activity calls at each lifecycle step; onCreate stores
 * the activity and hands it to SDKBeldelin, and most other lifecycle methods log and forward to
 * the matching SDKBeldelin static method. As the AdvertiserHandler it only logs the event and
 * payment calls it receives.
 */
package com.prilarel.coclua;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Forwards activity lifecycle events to SDKBeldelin and serves as the advertiser handler.
 */
public class SdkController implements AdvertiserHandler {
    private static final String TAG = SdkController.class.getCanonicalName();
    private static SdkController _instance = null;
    private Coclua m_activity = null;

    private static String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    private static String MOBILEAPPTRACK_ADVERTISER_ID = "YOUR_MOBILEAPPTRACK_ADVERTISER_ID";
    private static String MOBILEAPPTRACK_CONVERSATION_KEY = "YOUR_MOBILEAPPTRACK_CONVERSATION_KEY";
    private static String PARTYTRACK_APP_KEY = "YOUR_PARTYTRACK_APP_KEY";
    private static int PARTYTRACK_APP_ID = 0;

    protected SdkController() {
    }

    /**
     * Creates the instance lazily; the second null check inside the class lock stops two threads
     * that both saw null from each creating a controller.
     */
    public static SdkController getInstance() {
        if (_instance == null) {
            synchronized (SdkController.class) {
                if (_instance == null) {
                    _instance = new SdkController();
                }
            }
        }
        return _instance;
    }

    /**
     * Must run before any SDKBeldelin call, since this is where SDKBeldelin gets its activity.
     */
    public void onCreate(Coclua activity, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        m_activity = activity;
        SDKBeldelin.setActivity(m_activity);
    }

    public void onStart() {
        Log.d(TAG, "onStart");
        SDKBeldelin.onStart();
    }

    public void onRestart() {
        Log.d(TAG, "onRestart");
        SDKBeldelin.onRestart();
    }

    public void onStop() {
        Log.d(TAG, "onStop");
        SDKBeldelin.onStop();
    }

    public void onResume() {
        Log.d(TAG, "onResume");
        SDKBeldelin.onResume();
    }

    public void onPause() {
        Log.d(TAG, "onPause");
        SDKBeldelin.onPause();
    }

    /**
     * Always false, so this controller never claims the back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // SDKBeldelin.onDestroy also clears its inited flag, so init must run again before logins
        // or purchases.
        SDKBeldelin.onDestroy();
    }

    public void onSaveInstanceState(Bundle bundle) {
        Log.d(TAG, "onSaveInstanceState");
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        SDKBeldelin.onNewIntent(intent);
    }

    /**
     * Forwards every result to the Beldelin SDK, then always returns false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        SDKBeldelin.onActivityResult(requestCode, resultCode, data);
        return false;
    }

    @Override
    public void advertiserTrackEvent(String name, String data) {
        Log.d(TAG, "advertiserTrackEvent");
    }

    @Override
    public void advertiserTrackPayment(String goodsName, double priceNumber, String order_id) {
        Log.d(TAG, "advertiserTrackPayment");
    }
}
