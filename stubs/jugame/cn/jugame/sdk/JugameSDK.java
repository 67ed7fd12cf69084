// Stand-in for the Jugame SDK's JugameSDK (called members only).
package cn.jugame.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.jugame.sdk.entity.GameParams;
import cn.jugame.sdk.entity.PayParams;
import cn.jugame.sdk.entity.vo.OrderInfo;

import standin.ChannelServer;

public class JugameSDK {
    /**
     * Test switch: payments succeed (the payment notice goes to callbackUrl, then status 0) instead of
     * being cancelled (status 6).
     */
    public static boolean pays;
    /** The game's payment callback URL, as registered with Jugame; set by the tests. */
    public static String callbackUrl;
    /** Test switch: init and login report failure (status 1 and 5). */
    public static boolean fails;
    /** Test switch: the user cancels login (status 7). */
    public static boolean cancelsLogin;

    private static final JugameSDK INSTANCE = new JugameSDK();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean initialized;
    private String sid;
    private int userCount;

    public static JugameSDK getInstance() {
        return INSTANCE;
    }

    public void initSDK(Activity activity, boolean debug, SDKOrientation orientation, GameParams params,
            final ISDKCallbackListener<String> listener) {
        final boolean fail = fails;
        handler.post(() -> {
            if (fail) {
                listener.callback(1, "init failed");
            } else {
                initialized = true;
                listener.callback(0, "init success");
            }
        });
    }

    public void login(Activity activity, final ISDKCallbackListener<String> listener) {
        final boolean fail = fails;
        final boolean cancel = cancelsLogin;
        handler.post(() -> {
            if (!initialized) {
                listener.callback(3, "sdk not initialized");
            } else if (fail) {
                listener.callback(5, "login failed");
            } else if (cancel) {
                listener.callback(7, "login cancelled");
            } else {
                userCount++;
                sid = "ju_user_" + userCount + "_sid";
                listener.callback(0, "login success");
            }
        });
    }

    public String getSid() {
        return sid;
    }

    public void logout(Activity activity, final ISDKCallbackListener<String> listener) {
        handler.post(() -> {
            if (!initialized) {
                listener.callback(3, "sdk not initialized");
            } else if (sid == null) {
                listener.callback(4, "no user logged in");
            } else {
                sid = null;
                listener.callback(0, "logout success");
            }
        });
    }

    public void pay(Activity activity, PayParams params, final ISDKCallbackListener<OrderInfo> listener) {
        final boolean paid = pays;
        handler.post(() -> {
            if (!initialized) {
                listener.callback(3, null);
            } else if (sid == null) {
                listener.callback(4, null);
            } else if (paid) {
                ChannelServer.notifyPaid(callbackUrl, params.getExt(), String.valueOf(params.getAmount()));
                listener.callback(0, new OrderInfo());
            } else {
                listener.callback(6, null);
            }
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
