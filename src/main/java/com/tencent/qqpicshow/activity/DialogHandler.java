/*
 * Sets out how one dialog is built, prepared, identified by id and made cancellable or not.
 */
package com.tencent.qqpicshow.activity;

import android.app.Dialog;

public interface DialogHandler {
	Dialog onCreate();
	void onPrepareDialog(Dialog id);
	void setCancelable(boolean b);
	int getDialogId();
}
