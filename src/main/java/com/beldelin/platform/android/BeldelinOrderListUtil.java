/*
 * Sends a bill to the pay server's confirm path through Beldelin.serverCall and passes on only the
 * retcode and message. getInstance ignores its context and always returns the one shared instance.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Sends a paid bill to the pay server for confirmation.
 */
public class BeldelinOrderListUtil {
	private static final BeldelinOrderListUtil INSTANCE = new BeldelinOrderListUtil();

	public static BeldelinOrderListUtil getInstance(Context context) {
		return INSTANCE;
	}

	public void platFormPurchase(Bundle bill, final Beldelin.RequestListener listener) {
		Beldelin.serverCall("pay/confirm.php", bill, new Beldelin.Reply() {
			@Override
			public void onReply(int retCode, String retMsg, JSONObject reply) {
				listener.onComplete(retCode, retMsg);
			}
		});
	}
}
