package com.beldelin.platform.android.gamecenter.tt;

import android.app.Activity;

import com.beldelin.platform.android.Beldelin;

/**
 * Posted by $3 so that pay runs on the UI thread. The Beldelin order id, not cpTradeNo, becomes the
 * trade number sent to TT. cpTradeNo and appRate are carried but never reach pay.
 */
final class BeldelinProxyStubImpl4tt$3$1 implements Runnable {

    private final Beldelin.PurchaseDialogListener purchaseDialogListener;
    private final String cpTradeNo;

    private final int price;
    private final String itemName;
    private BeldelinProxyStubImpl4tt$3 runnableOwner;
    private final Activity activity;
    private final String orderId;
    private final int appRate;

    BeldelinProxyStubImpl4tt$3$1(final BeldelinProxyStubImpl4tt$3 runnableOwner, Activity activity, int price, String itemName, String orderId, String cpTradeNo, int appRate, Beldelin.PurchaseDialogListener purchaseDialogListener) {
        this.runnableOwner = runnableOwner;
        this.activity = activity;
        this.price = price;
        this.itemName = itemName;
        this.orderId = orderId;
        this.cpTradeNo = cpTradeNo;
        this.appRate = appRate;
        this.purchaseDialogListener = purchaseDialogListener;
    }

    @Override
    public final void run() {
        BeldelinProxyStubImpl4tt stubImpl = runnableOwner.stubImpl;
        Activity activity = this.activity;
        int price = this.price;
        String itemName = this.itemName;
        String orderId = this.orderId;
        String cpTradeNo = this.cpTradeNo;
        int appRate = this.appRate;
        // orderId fills out_trade_no here.
        stubImpl.pay(activity, price, itemName, orderId, purchaseDialogListener);
    }

}
