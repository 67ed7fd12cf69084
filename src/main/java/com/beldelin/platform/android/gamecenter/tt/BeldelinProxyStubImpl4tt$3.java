package com.beldelin.platform.android.gamecenter.tt;

import android.app.Activity;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the Beldelin order response. Status 0 with an "order_id" field starts payment. Otherwise
 * the user sees a toast and the listener gets the status code. It gets -1 when the JSON cannot be
 * parsed or lacks order_id.
 */
final class BeldelinProxyStubImpl4tt$3 implements Beldelin.GetOrderListener {
    private final Beldelin.PurchaseDialogListener purchaseDialogListener;
    private final int price;
    private final String itemName;
    private final String cpTradeNo;
    BeldelinProxyStubImpl4tt stubImpl;
    private final Activity activity;
    private final int appRate;

    BeldelinProxyStubImpl4tt$3(final BeldelinProxyStubImpl4tt stubImpl, Activity activity, Beldelin.PurchaseDialogListener purchaseDialogListener, int price, String itemName, String cpTradeNo, int appRate) {
        this.stubImpl = stubImpl;
        this.activity = activity;
        this.purchaseDialogListener = purchaseDialogListener;
        this.price = price;
        this.itemName = itemName;
        this.cpTradeNo = cpTradeNo;
        this.appRate = appRate;
    }

    @Override
    public final void onComplete(int statusCode, String msg, BeldelinDataEntity data) {
        if (statusCode == 0) {
            // data is assumed non-null whenever the status is 0.
            String datastr = data.getData();
            try {
                final JSONObject originJsobObj = BeldelinUtil.parseJson(datastr);
                final String orderId = originJsobObj.getString("order_id");

                // runOnUiThread runs this at once if already on the UI thread, otherwise it posts
                // it.
                activity.runOnUiThread(new BeldelinProxyStubImpl4tt$3$1(this, activity, price, itemName, orderId, cpTradeNo, appRate, purchaseDialogListener));

            } catch (JSONException e) {
                BeldelinToastUtil.showMessage(activity, "生成订单失败，请稍后再试");
                purchaseDialogListener.onComplete(-1, "生成订单失败，请稍后再试");
            }
        } else {
            BeldelinToastUtil.showMessage(activity, msg);
            purchaseDialogListener.onComplete(statusCode, msg);
        }
    }
}
