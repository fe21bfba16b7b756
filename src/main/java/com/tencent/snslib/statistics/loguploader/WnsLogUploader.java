package com.tencent.snslib.statistics.loguploader;

import android.util.Log;

import com.tencent.snslib.Configuration;
import com.tencent.snslib.statistics.LogReportThread;

/**
 * Uploads the warnings and errors that TSLog stores, in batches of about 2 KB through the event
 * report, on a thread that ends once few rows are pending.
 */
public class WnsLogUploader {
	private static final int LEVEL = Log.WARN;

	public int getLevel() {
		return LEVEL;
	}

	public void start() {
		new LogReportThread(Configuration.getApplicationContext(), LEVEL, 2048, 0).start();
	}
}
