/*
 * Reads and writes one string under a fixed key in a private preferences file, through the Context
 * that GlobalContext returns. load returns null when no Context is set yet or nothing has been
 * saved. save makes no such check and expects the Context to be set.
 */
package com.tencent.app.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.app.GlobalContext;

/**
 * Keeps the last server list (as JSON) in the app's preferences.
 */
public final class ServerListStore {

	private static final String PREFS = "server_list";
	private static final String KEY = "json";

	private ServerListStore() {
	}

	public static boolean isAvailable() {
		return GlobalContext.getContext() != null;
	}

	public static void save(String json) {
		// commit writes the change before returning.
		prefs().edit().putString(KEY, json).commit();
	}

	public static String load() {
		return isAvailable() ? prefs().getString(KEY, null) : null;
	}

	private static SharedPreferences prefs() {
		return GlobalContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
