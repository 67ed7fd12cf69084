// Stand-in for the TT SDK's TTSDKV2 (called members only).
package com.wett.cooperation.container;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.wett.cooperation.container.bean.GameInfo;
import com.wett.cooperation.container.bean.PayInfo;

import standin.ChannelServer;

public class TTSDKV2 {
    /** Payment succeeds (the payment notice goes to the cpCallbackUrl, then 0) instead of being cancelled (non-zero). */
    public static boolean pays;
    /** Init and login report failure (non-zero). */
    public static boolean fails;

    private static final TTSDKV2 INSTANCE = new TTSDKV2();
    private static int userCount;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SdkCallback<String> logoutListener;
    private String uid;
    private String session;

    public static TTSDKV2 getInstance() {
        return INSTANCE;
    }

    public void prepare(Application application) {
    }

    public void init(Activity activity, GameInfo gameInfo, boolean debug, int orientation, SdkCallback<String> callback) {
        answer(callback, fails ? -1 : 0, fails ? "init failed" : "init success");
    }

    public void setLogoutListener(SdkCallback<String> listener) {
        logoutListener = listener;
    }

    /**
     * Logs a new made-up user in at once, with no TT login screen as the real SDK shows.
     */
    public void login(Activity activity, SdkCallback<String> callback) {
        if (fails) {
            answer(callback, -1, "login failed");
            return;
        }
        userCount++;
        uid = "tt_user_" + userCount;
        session = "session_" + uid;
        answer(callback, 0, "login success");
    }

    public String getUid() {
        return uid;
    }

    public String getSession() {
        return session;
    }

    public void logout(Activity activity) {
        uid = null;
        session = null;
        if (logoutListener != null) {
            answer(logoutListener, 0, "logout success");
        }
    }

    /**
     * Answers at once from pays alone, with no TT payment screen.
     */
    public void pay(Activity activity, PayInfo payInfo, SdkCallback<String> callback) {
        if (pays) {
            ChannelServer.notifyPaid(payInfo.getCpCallbackUrl(), payInfo.getCpTradeNo(), String.valueOf(payInfo.getCpFee()));
        }
        answer(callback, pays ? 0 : -1, pays ? "pay success" : "pay cancelled");
    }

    public void submitGameRoleInfo(Activity activity, String serverId, String roleId, String roleName, int level, SdkCallback<String> callback) {
        if (callback != null) {
            answer(callback, 0, "submit success");
        }
    }

    public void uninit(Activity activity, SdkCallback<String> callback) {
        answer(callback, 0, "uninit success");
    }

    public void showFloatView(Activity activity) {
    }

    public void hideFloatView(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
        Log.d("TTSDKV2", "onPause");
    }

    public void onRestart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    private void answer(final SdkCallback<String> callback, final int result, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result, msg);
            }
        });
    }
}
