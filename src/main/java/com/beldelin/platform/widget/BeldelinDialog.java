package com.beldelin.platform.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A titled dialog with a message and two buttons.
 */
public class BeldelinDialog extends AlertDialog.Builder {
	public BeldelinDialog(Context context) {
		super(context);
	}
}
