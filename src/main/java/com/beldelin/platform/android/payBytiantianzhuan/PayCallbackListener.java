package com.beldelin.platform.android.payBytiantianzhuan;

import android.app.Activity;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinToastUtil;

/**
 * Answers BeldelinOrderListUtil.platFormPurchase: hides the progress dialog and closes the
 * purchase with the server's retcode and message.
 */
public class PayCallbackListener implements Beldelin.RequestListener {
	private final Activity activity;

	public PayCallbackListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(int retCode, String retMsg) {
		BeldelinToastUtil.hideProgressDialog();
		Beldelin.purchaseClose(retCode, retMsg);
	}
}
