package com.tencent.snslib.statistics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Records the usage events the app reports, with the install channel and QQ number, in a list of
 * the latest MAX_EVENTS and in the log. Nothing is sent anywhere.
 */
public class AnalysisAdapter {
	private static final int MAX_EVENTS = 500;
	private static final AnalysisAdapter sInstance = new AnalysisAdapter();
	private final List<String> mEvents = new ArrayList<String>();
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

	/** Recorded events, oldest first, as "id channel qq screen {values}". */
	public synchronized List<String> getEvents() {
		return new ArrayList<String>(mEvents);
	}

	private synchronized void record(Context context, String eventId, Map<String, String> values) {
		String event = eventId + " " + mChannel + " " + mQQ + " "
				+ (context == null ? null : context.getClass().getSimpleName())
				+ (values == null ? "" : " " + values);
		if (mEvents.size() >= MAX_EVENTS) {
			mEvents.remove(0);
		}
		mEvents.add(event);
		TSLog.i("event: " + event);
	}
}
