package com.tencent.qqpicshow.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows text in one shared toast, so a new text replaces the one showing instead of queueing.
 */
public class ToastFactory {
	private static Toast sToast;

	public static void showTextToast(Context context, String text) {
		if (sToast == null) {
			sToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		} else {
			sToast.setText(text);
		}
		sToast.show();
	}
}
