// Stand-in for the OneMobile SDK's OneMobile (called members only).
package me.onemobile.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import me.onemobile.sdk.bean.AuthInfo;
import me.onemobile.sdk.bean.OSPayProduct;

public class OneMobile {
    /**
     * Test switch: the pay screen sends the payment notice to callbackUrl and answers 400 (paid, with
     * "order_id") instead of 0 (cancelled).
     */
    public static boolean pays;
    /** The game's payment callback URL, as registered with OneMobile; set by the tests. */
    public static String callbackUrl;
    /** Test switch: login answers onFailed. */
    public static boolean fails;
    /** Test switch: login answers onCanceled. */
    public static boolean cancelsLogin;
    /** Test switch: login answers auth type "4" (platform account with a name and password). */
    public static boolean platformAccount;

    private static final int PAY_REQUEST_CODE = 0x4f4d;

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static String uid;
    private static int userCount;

    public static void login(Activity activity, final LoginListener listener) {
        final boolean fail = fails;
        final boolean cancel = cancelsLogin;
        final boolean platform = platformAccount;
        HANDLER.post(() -> {
            if (fail) {
                listener.onFailed(110);
            } else if (cancel) {
                listener.onCanceled();
            } else {
                userCount++;
                uid = "om_user_" + userCount;
                String token = uid + "_token";
                AuthInfo info = platform
                        ? new AuthInfo("4", uid, uid + "_pass")
                        : new AuthInfo("1", null, null);
                listener.onSucceeded(uid, token, info);
            }
        });
    }

    public static void logout(Activity activity) {
        uid = null;
    }

    public static boolean getPayChannel(Activity activity, List<OSPayProduct> products) {
        if (products == null || products.isEmpty()) {
            return false;
        }
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("order_id", products.get(0).getOrderId());
        intent.putExtra("price", products.get(0).getPrice());
        activity.startActivityForResult(intent, PAY_REQUEST_CODE);
        return true;
    }
}
