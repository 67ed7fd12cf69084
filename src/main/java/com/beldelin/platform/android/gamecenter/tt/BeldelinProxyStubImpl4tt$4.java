package com.beldelin.platform.android.gamecenter.tt;

import com.beldelin.platform.android.Beldelin;
import com.wett.cooperation.container.SdkCallback;

/**
 * Payment result handler. Code 0 first notifies the proxy's purchase listener with the order id,
 * when one is set, then the dialog listener with the SDK message. Any other code gives -1.
 */
final class BeldelinProxyStubImpl4tt$4 extends SdkCallback<String> {
    private BeldelinProxyStubImpl4tt stubImpl;
    private final Beldelin.PurchaseDialogListener purchaseDialogListener;
    private final String orderId;

    BeldelinProxyStubImpl4tt$4(BeldelinProxyStubImpl4tt stubImpl, String orderId, Beldelin.PurchaseDialogListener purchaseDialogListener) {
        super();
        this.stubImpl = stubImpl;
        this.orderId = orderId;
        this.purchaseDialogListener = purchaseDialogListener;
    }

    @Override
    protected final boolean onResult(int result, String msg) {

        if (result == 0) {
            if (this.stubImpl.beldelinProxy.purchaseListener != null) {
                this.stubImpl.beldelinProxy.purchaseListener.onComplete(0, orderId);
            }

            this.purchaseDialogListener.onComplete(0, msg);
        } else {
            this.purchaseDialogListener.onComplete(-1, msg);
        }

        // Returns false for every result.
        return false;
    }
}
