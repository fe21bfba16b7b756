// Stands in for the crash-report SDK's ExceptionUpload.
package com.tencent.feedback.eup;

import android.content.Context;

import com.tencent.feedback.upload.UploadHandler;

/**
 * Installs a default uncaught-exception handler that reports the crash to the UploadHandler, then calls the
 * app's handler and the one installed before.
 */
public class ExceptionUpload {
	private static ExceptionUpload instance;
	private static String userId;
	private static Thread.UncaughtExceptionHandler appHandler;

	private final UploadHandler uploader;
	private boolean useEup = true;

	private ExceptionUpload(UploadHandler uploader) {
		this.uploader = uploader;
	}

	public static UploadHandler getDefaultUpload(Context context) {
		return new UploadHandler();
	}

	public static synchronized ExceptionUpload getInstance(Context context, String uin, boolean startAfterQuery,
			UploadHandler uploader) {
		if (instance == null) {
			instance = new ExceptionUpload(uploader);
			if (userId == null)
				userId = uin;
		}
		return instance;
	}

	public static void setUserID(String id) {
		userId = id;
	}

	public static void setYourUncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler) {
		appHandler = handler;
	}

	public void setIsUseEup(boolean use) {
		useEup = use;
	}

	/** Installs (true) or removes (false) the SDK's default handler. */
	public static synchronized void setDefaultEUP(boolean on) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (on && !(current instanceof Catcher))
			Thread.setDefaultUncaughtExceptionHandler(new Catcher(current));
		else if (!on && current instanceof Catcher)
			Thread.setDefaultUncaughtExceptionHandler(((Catcher) current).previous);
	}

	private static class Catcher implements Thread.UncaughtExceptionHandler {
		final Thread.UncaughtExceptionHandler previous;

		Catcher(Thread.UncaughtExceptionHandler previous) {
			this.previous = previous;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			if (instance != null && instance.useEup)
				instance.uploader.upload(userId, ex);
			if (appHandler != null)
				appHandler.uncaughtException(thread, ex);
			if (previous != null)
				previous.uncaughtException(thread, ex);
		}
	}
}
