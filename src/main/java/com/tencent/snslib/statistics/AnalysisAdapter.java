/*
 * Keeps one shared install channel and QQ number and turns every report call into one INFO line
 * through TSLog, built by record. reportQQ stores the number before recording, so that line and
 * later ones carry it.
 */
package com.tencent.snslib.statistics;

import android.content.Context;

import java.util.Map;

/**
 * Records the usage events the app reports, with the install channel and QQ number, in the log.
 * Nothing is sent anywhere.
 */
public class AnalysisAdapter {
	private static final AnalysisAdapter sInstance = new AnalysisAdapter();
	private String mChannel;
	private String mQQ;

	public static AnalysisAdapter getInstance() {
		return sInstance;
	}

	public void setInstallChannel(String channel) {
		mChannel = channel;
	}

	public void reportQQ(Context context, String qq) {
		mQQ = qq;
		record(context, "qq", null);
	}

	/**
	 * TSLog stamps each record it stores for upload with this number.
	 */
	public String getQQ() {
		return mQQ;
	}

	public void onResume(Context context) {
		record(context, "resume", null);
	}

	public void onPause(Context context) {
		record(context, "pause", null);
	}

	public void reportEvent(Context context, String eventId) {
		record(context, eventId, null);
	}

	public void reportEvent(Context context, String eventId, Map<String, String> values) {
		record(context, eventId, values);
	}

	/**
	 * Unset fields print as "null" and the context adds only its class's simple name, e.g. "pause
	 * store 10001 MainActivity", with a map appended as {key=value}.
	 */
	private synchronized void record(Context context, String eventId, Map<String, String> values) {
		String event = eventId + " " + mChannel + " " + mQQ + " "
				+ (context == null ? null : context.getClass().getSimpleName())
				+ (values == null ? "" : " " + values);
		TSLog.i("event: " + event);
	}
}
