// Stand-in for the Snail SDK's SnailCommplatform (called members only).
package com.snailgame.mobilesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.snailgame.mobilesdk.entry.SnailAppInfo;
import com.snailgame.mobilesdk.entry.SnailBuyInfo;

import standin.ChannelServer;

public class SnailCommplatform {
    /** Payment succeeds (the payment notice goes to callbackUrl, then 0) instead of being cancelled (-2004). */
    public static boolean pays;
    /** The game's payment callback URL, as registered with Snail; set by the tests. */
    public static String callbackUrl;
    /** Init and login report failure (-1). */
    public static boolean fails;

    private static final SnailCommplatform INSTANCE = new SnailCommplatform();
    private static int userCount;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int screenOrientation;
    private String loginUin;
    private String sessionId;

    public static SnailCommplatform getInstance() {
        return INSTANCE;
    }

    public void snailSetScreenOrientation(int orientation) {
        screenOrientation = orientation;
    }

    public void snailInit(Activity activity, SnailAppInfo appInfo, final OnInitCompleteListener listener) {
        final int code = fails ? -1 : 0;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(code);
            }
        });
    }

    public void snailLogin(Activity activity, final OnLoginProcessListener listener) {
        final int code;
        if (fails) {
            code = -1;
        } else {
            userCount++;
            loginUin = "snail_user_" + userCount;
            sessionId = "session_" + loginUin;
            code = 0;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(code);
            }
        });
    }

    public String getLoginUin() {
        return loginUin;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void snailLogout(Activity activity) {
        loginUin = null;
        sessionId = null;
    }

    /** Returns 0 when the pay screen starts; the outcome goes to the listener later. */
    public int snailUniPay(SnailBuyInfo buyInfo, Activity activity, final OnPayProcessListener listener) {
        // No pay screen opens here, unlike Snail's SDK; the outcome is posted straight back from
        // pays alone.
        final int code = pays ? 0 : -2004;
        if (pays) {
            ChannelServer.notifyPaid(callbackUrl, buyInfo.getSerial(), String.valueOf(buyInfo.getProductPrice()));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(code);
            }
        });
        return 0;
    }

    public void snailOnPause() {
    }

    public void snailOnResume() {
    }

    public void destoryFloatView(Activity activity) {
    }
}
