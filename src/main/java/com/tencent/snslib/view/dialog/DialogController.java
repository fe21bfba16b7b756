package com.tencent.snslib.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows and dismisses an activity's dialogs by tag; subclasses build each dialog in prepareDialog.
 */
public abstract class DialogController {

	private final Activity activity;

	private final Map<String, Dialog> shown = new HashMap<String, Dialog>();

	public DialogController(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public String getString(int resId) {
		return activity.getString(resId);
	}

	/** Builds the dialog for a tag; args are those given to showDialog. */
	public abstract Dialog prepareDialog(String dialogTag, Object... args);

	public void showDialog(String dialogTag, Object... args) {
		Dialog dialog = prepareDialog(dialogTag, args);
		if (dialog != null) {
			Dialog previous = shown.put(dialogTag, dialog);
			if (previous != null && previous != dialog && previous.isShowing())
				previous.dismiss();
			dialog.show();
		}
	}

	public void dismissDialog(String dialogTag) {
		Dialog dialog = shown.remove(dialogTag);
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	/** A progress dialog with the message; the one already shown under the tag is reused. */
	protected Dialog getProgressDialog(String dialogTag, String message, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		Dialog dialog = shown.get(dialogTag);
		ProgressDialog progress = dialog instanceof ProgressDialog ? (ProgressDialog) dialog
				: new ProgressDialog(activity);
		progress.setMessage(message);
		progress.setCancelable(cancelable);
		progress.setOnCancelListener(cancelListener);
		return progress;
	}
}
