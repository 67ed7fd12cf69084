/*
 * Runs one in-app purchase through the TWMGameCash payment library in two stages. It first asks
 * the Beldelin backend for an order on the tiantianzhuan channel. On a zero result code it reads
 * order_id from the reply and starts the TWMGameCash payment for the goods on the activity's UI
 * thread. A successful payment is handed with its bill details to
 * BeldelinOrderListUtil.platFormPurchase. Cancel, unknown, logout and error outcomes, along with
 * order failures, end the purchase through Beldelin.purchaseClose. A progress dialog covers the
 * order request and is shown again while a paid order is submitted.
 */
package com.beldelin.platform.android.payBytiantianzhuan;

import android.app.Activity;
import android.os.Bundle;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.beldelin.platform.android.BeldelinOrderListUtil;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.twm.pt.gamecashflow.TWMGameCash;
import com.twm.pt.gamecashflow.model.BillItem;
import com.twm.pt.gamecashflow.model.Result;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class PayByTiantianzhuanIAP {


    /**
     * Refetched from BeldelinProxy at the start of every purchase and read there only for the
     * staging flag.
     */
    private BeldelinProxy beldelinProxy;

    public void purchase(final Activity activity, final String goodsId) {
        beldelinProxy = BeldelinProxy.getInstance();
        // A new TWMGameCash replaces the global instance on every purchase. Staging follows the
        // Beldelin.debugMode meta-data flag.
        TWMGameCash.setGameCash(new TWMGameCash(activity));
        TWMGameCash.getGameCash().setStaging(
                beldelinProxy.getMetaData().getBoolean("Beldelin.debugMode"));

        BeldelinUtil.logd("beldelinPayByTiantianzhuanIAP", "purchase:" + goodsId);
        // The dialog stays up until the order reply arrives, where onComplete hides it before
        // taking any branch.
        BeldelinToastUtil.showProgressDialog(activity, "",
                "\u8acb\u7a0d\u7b49...");
        List<String> payOrderExt = new ArrayList<String>();
        // The ext entry holds quote marks inside the string: goodsId g1 gives the text
        // goodsId":"g1.
        payOrderExt.add("goodsId\":\"" + goodsId);
        Beldelin.setPayOrderExt(payOrderExt);
        Beldelin.getOrder("tiantianzhuan", new Beldelin.GetOrderListener() {

            @Override
            public void onComplete(int code, String message,
                                   BeldelinDataEntity data) {
                BeldelinToastUtil.hideProgressDialog();
                // Code 0 means the order was created; any other code shows the backend message and
                // closes the purchase with that same code below.
                if (code == 0) {
                    String response = data.getData();
                    try {
                        // A missing order_id makes getString throw JSONException, which is handled
                        // by the catch below.
                        final String orderId = BeldelinUtil.parseJson(response).getString(
                                "order_id");
                        // runOnUiThread makes pay run on the activity's UI thread, whichever
                        // thread delivers the order reply.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // goodsId and the backend orderId go to pay together, and orderId
                                // comes back later in the success Bundle as both extraInfo and
                                // order_id.
                                TWMGameCash.getGameCash().pay(activity, goodsId,
                                        orderId, new TWMGameCash.GameCashCallback() {
                                            @Override
                                            public void onComplete(
                                                    BillItem billItem, Result result) {
                                                // This branch calls no purchaseClose; it passes the
                                                // bill to platFormPurchase with a
                                                // PayCallbackListener. Any Result not tested in this
                                                // chain is ignored and closes nothing.
                                                if (result == Result.PAY_SUCCESS) {
                                                    BeldelinToastUtil
                                                            .showProgressDialog(
                                                                    activity,
                                                                    "",
                                                                    "\u8acb\u7a0d\u7b49...");
                                                    // The Bundle combines the bill's transaction number,
                                                    // user id and price with the goods id, the backend
                                                    // order id and the partners order id held by
                                                    // Beldelin; the price is turned into text with
                                                    // String.valueOf.
                                                    Bundle payParam = new Bundle();
                                                    payParam.putString("channel",
                                                            "tiantianzhuan");
                                                    payParam.putString("trans_no",
                                                            billItem.getTrans_no());
                                                    payParam.putString(
                                                            "extraInfo", orderId);
                                                    payParam.putString(
                                                            "tiantianzhuanUserId",
                                                            billItem.getUserId());
                                                    payParam.putString(
                                                            "contentPrice",
                                                            String.valueOf(billItem
                                                                    .getContentPrice()));
                                                    payParam.putString("goods_id", goodsId);
                                                    payParam.putString("order_id", orderId);
                                                    payParam.putString(
                                                            "pay_partners_order_id",
                                                            Beldelin.getPartenersOrderId());
                                                    BeldelinOrderListUtil
                                                            .getInstance(
                                                                    activity)
                                                            .platFormPurchase(
                                                                    payParam,
                                                                    new PayCallbackListener(
                                                                            activity));
                                                } else if (result == Result.CANCEL) {
                                                    // A cancelled payment closes the purchase with -1.
                                                    Beldelin.purchaseClose(
                                                            -1,
                                                            "tiantianzhuan onPayment cancel");
                                                } else if (result == Result.NOTIFY_TRANS_NO) {
                                                    // transaction number notices need no action here
                                                } else if (result == Result.UNKNOWN) {
                                                    Beldelin.purchaseClose(
                                                            -1,
                                                            "tiantianzhuan onPayment error");
                                                } else if (result == Result.LOGOUT_SUCCESS) {
                                                    // Logout shows the result name and closes the
                                                    // purchase.
                                                    BeldelinToastUtil
                                                            .showMessage(
                                                                    activity,
                                                                    result.name());
                                                    Beldelin.purchaseClose(
                                                            -1,
                                                            "tiantianzhuan onPayment logout");
                                                }
                                            }

                                            @Override
                                            public void onError(
                                                    String errorMessage,
                                                    String errorCode) {
                                                // Library errors close the purchase with -1 and the
                                                // error code appended to the message; errorMessage
                                                // is not used.
                                                Beldelin.purchaseClose(
                                                        -1,
                                                        "tiantianzhuan onPayment \uff1a"
                                                                + errorCode);
                                            }
                                        });
                            }
                        });
                        // Returning here skips the purchaseClose at the end, since the outcome now
                        // comes from the payment callbacks.
                        return;
                    } catch (JSONException e) {
                        BeldelinToastUtil.showMessage(
                                activity,
                                "\u751f\u6210\u8a02\u55ae\u5931\u6557\uff0c\u8acb\u7a0d\u5f8c\u91cd\u8a66");
                        // The failure text and code -1 overwrite the parameters, so the shared
                        // purchaseClose below reports the parse failure.
                        message = "\u751f\u6210\u8a02\u55ae\u5931\u6557\uff0c\u8acb\u7a0d\u5f8c\u91cd\u8a66";
                        code = -1;
                    }
                } else {
                    BeldelinToastUtil.showMessage(activity, message);
                }
                // Reached only on a non-zero order code or a parse failure.
                Beldelin.purchaseClose(code, message);
            }
        });
    }
}
