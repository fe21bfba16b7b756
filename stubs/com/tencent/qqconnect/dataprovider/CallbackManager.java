// Stands in for the QQ Connect data provider's CallbackManager.
package com.tencent.qqconnect.dataprovider;

import android.app.Activity;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The text and image handed to QQ (Qzone) are recorded in SENT on this machine.
 */
public class CallbackManager {
	public static final List<String[]> SENT = new CopyOnWriteArrayList<String[]>();

	public CallbackManager(Activity activity) {
	}

	/** 0 when sent; -1 when the image file does not exist. */
	public int sendTextAndImagePath(String text, String imagePath) {
		if (imagePath == null || !new File(imagePath).isFile())
			return -1;
		SENT.add(new String[] { text, imagePath });
		return 0;
	}
}
