// Stands in for the crash-report SDK's UploadHandler.
package com.tencent.feedback.upload;

import android.util.Log;

/**
 * A crash report goes to the device log, not off the machine.
 */
public class UploadHandler {
	public void upload(String userId, Throwable crash) {
		Log.e("ExceptionUpload", "crash of user " + userId, crash);
	}
}
