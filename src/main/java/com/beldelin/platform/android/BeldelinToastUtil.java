/*
 * Shows toasts and a progress dialog. Each step is posted through Beldelin.runOnMain, so any
 * thread may call these methods.
 */
package com.beldelin.platform.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Toasts, and one progress dialog at a time.
 */
public class BeldelinToastUtil {
	/**
	 * Read and written only on the main thread. Showing a dialog first dismisses the current one,
	 * so at most one is open.
	 */
	private static ProgressDialog progressDialog;

	public static void showMessage(final Context context, final String message) {
		Beldelin.runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showProgressDialog(final Context context, final String title, final String message) {
		Beldelin.runOnMain(new Runnable() {
			@Override
			public void run() {
				hideProgressDialog();
				progressDialog = ProgressDialog.show(context, title, message);
			}
		});
	}

	public static void hideProgressDialog() {
		Beldelin.runOnMain(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}
}
