// Stand-in for Google Play billing: there is no store here, so a purchase answers unpaid (cancelled)
// unless a test's own call to setPays(true) makes it pay.
package com.android.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class PlayBilling {
    public interface PurchaseListener {
        void onPurchaseFinished(boolean paid, String sku, String purchaseToken);
    }

    private static boolean pays;

    public static void setPays(boolean paying) {
        pays = paying;
    }

    public static void purchase(Activity activity, final String sku, final PurchaseListener listener) {
        final boolean paid = pays;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(paid, sku, paid ? UUID.randomUUID().toString() : null);
            }
        });
    }
}
