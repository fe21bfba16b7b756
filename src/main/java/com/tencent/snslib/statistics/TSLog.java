package com.tencent.snslib.statistics;

import android.util.Log;

import com.tencent.snslib.statistics.loguploader.WnsLogUploader;

/**
 * App-wide log. Levels are android.util.Log priorities: a message at or above LEVEL goes to
 * logcat and, once an uploader is set, one at or above the uploader's level is stored for upload.
 * A message holding '%' is a format for the arguments; otherwise the arguments are appended. A
 * Throwable as last argument adds its stack trace.
 */
public class TSLog {
	private static final String TAG = "TSLog";
	public static int LEVEL = Log.VERBOSE;
	private static LogThread sLogThread;
	private static int sUploadLevel;

	public static void setLogLevel(int level) {
		LEVEL = level;
	}

	public static synchronized void setLogUploader(WnsLogUploader uploader) {
		sUploadLevel = uploader.getLevel();
		if (sLogThread == null) {
			sLogThread = new LogThread();
			sLogThread.setDaemon(true);
			sLogThread.start();
		}
		uploader.start();
	}

	public static void v(String msg, Object... args) {
		log(Log.VERBOSE, msg, args);
	}

	public static void d(String msg, Object... args) {
		log(Log.DEBUG, msg, args);
	}

	public static void i(String msg, Object... args) {
		log(Log.INFO, msg, args);
	}

	public static void w(String msg, Object... args) {
		log(Log.WARN, msg, args);
	}

	public static void e(String msg, Object... args) {
		log(Log.ERROR, msg, args);
	}

	private static void log(int priority, String msg, Object[] args) {
		LogThread logThread = sLogThread;
		boolean store = logThread != null && priority >= sUploadLevel;
		if (priority < LEVEL && !store) {
			return;
		}
		String text = String.valueOf(msg);
		int n = args.length;
		Throwable tr = n > 0 && args[n - 1] instanceof Throwable ? (Throwable) args[n - 1] : null;
		if (tr != null) {
			n--;
		}
		if (n > 0) {
			try {
				text = text.indexOf('%') >= 0 ? String.format(text, args) : null;
			} catch (RuntimeException e) {
				text = null;
			}
			if (text == null) {
				StringBuilder sb = new StringBuilder(String.valueOf(msg));
				for (int i = 0; i < n; i++) {
					sb.append(' ').append(args[i]);
				}
				text = sb.toString();
			}
		}
		if (tr != null) {
			text += '\n' + Log.getStackTraceString(tr);
		}
		if (priority >= LEVEL) {
			Log.println(priority, TAG, text);
		}
		if (store) {
			LogRecord record = new LogRecord();
			record.mUin = AnalysisAdapter.getInstance().getQQ();
			record.mTime = (int) (System.currentTimeMillis() / 1000);
			record.mLevel = priority;
			record.mTag = "VDIWE".substring(priority - Log.VERBOSE, priority - Log.VERBOSE + 1);
			record.mContent = text;
			logThread.produce(record);
		}
	}
}
