/*
 * Extends AlertDialog.Builder; builderWithTitle is the public factory because the constructor is
 * protected.
 */
package com.tencent.snslib.view.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builds the app's titled alert dialogs.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {

	protected AlertDialogBuilder(Context context) {
		super(context);
	}

	public static AlertDialogBuilder builderWithTitle(Context context) {
		return new AlertDialogBuilder(context);
	}
}
