/*
 * Implements the upload library's logging interface by sending every message to both the Android
 * system log and the WNS client log with the same tag. Each level maps to the matching level in
 * both sinks. Every method returns 0 no matter what either logger does.
 */
package com.tencent.qqpicshow.upload;

import android.util.Log;

import com.tencent.upload.uinterface.IUploadLog;
import com.tencent.wns.client.WnsClientLog;

public class UploadLog implements IUploadLog {

	@Override
	public int v(String tag, String msg) {
		Log.v(tag, msg);
		WnsClientLog.v(tag, msg);
		return 0;
	}

	@Override
	public int v(String tag, String msg, Throwable tr) {
		Log.v(tag, msg, tr);
		WnsClientLog.v(tag, msg, tr);
		return 0;
	}

	@Override
	public int d(String tag, String msg) {
		Log.d(tag, msg);
		WnsClientLog.d(tag, msg);
		return 0;
	}

	@Override
	public int d(String tag, String msg, Throwable tr) {
		Log.d(tag, msg, tr);
		WnsClientLog.d(tag, msg, tr);
		return 0;
	}

	@Override
	public int i(String tag, String msg) {
		Log.i(tag, msg);
		WnsClientLog.i(tag, msg);
		return 0;
	}

	@Override
	public int i(String tag, String msg, Throwable tr) {
		Log.i(tag, msg, tr);
		WnsClientLog.i(tag, msg, tr);
		return 0;
	}

	@Override
	public int w(String tag, String msg) {
		Log.w(tag, msg);
		WnsClientLog.w(tag, msg);
		return 0;
	}

	/**
	 * This overload has no message, so both sinks get a null message and only the throwable.
	 */
	@Override
	public int w(String tag, Throwable tr) {
		Log.w(tag, null, tr);
		WnsClientLog.w(tag, null, tr);
		return 0;
	}

	@Override
	public int w(String tag, String msg, Throwable tr) {
		Log.w(tag, msg, tr);
		WnsClientLog.w(tag, msg, tr);
		return 0;
	}

	@Override
	public int e(String tag, String msg) {
		Log.e(tag, msg);
		WnsClientLog.e(tag, msg);
		return 0;
	}

	@Override
	public int e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
		WnsClientLog.e(tag, msg, tr);
		return 0;
	}

}
