// Stand-in for the Taiwan Mobile game cash SDK's TWMGameCash (called members only).
package com.twm.pt.gamecashflow;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.twm.pt.gamecashflow.model.BillItem;
import com.twm.pt.gamecashflow.model.Result;

public class TWMGameCash {
    private static TWMGameCash gameCash;
    private static Result nextResult = Result.CANCEL;
    private static BillItem nextBill;

    private final Activity activity;
    private boolean staging;

    public interface GameCashCallback {
        void onComplete(BillItem billItem, Result result);

        void onError(String errorMessage, String errorCode);
    }

    public TWMGameCash(Activity activity) {
        this.activity = activity;
    }

    public static void setGameCash(TWMGameCash cash) {
        gameCash = cash;
    }

    public static TWMGameCash getGameCash() {
        return gameCash;
    }

    /** Test hook: the next pay answers this result and bill instead of CANCEL with no bill. */
    public static void setNextResult(Result result, BillItem bill) {
        nextResult = result;
        nextBill = bill;
    }

    public void setStaging(boolean staging) {
        this.staging = staging;
    }

    /**
     * Answers the queued test result at once, with no Taiwan Mobile payment screen; goodsId and
     * orderId are not read.
     */
    public void pay(Activity activity, String goodsId, String orderId, final GameCashCallback callback) {
        final Result result = nextResult;
        final BillItem bill = nextBill;
        nextResult = Result.CANCEL;
        nextBill = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(bill, result);
            }
        });
    }
}
