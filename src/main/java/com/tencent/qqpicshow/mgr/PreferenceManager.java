package com.tencent.qqpicshow.mgr;

import android.content.Context;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.model.PreferenceStore;

/**
 * Gives the PreferenceStore over the application's SharedPreferences file of a name.
 */
public class PreferenceManager {

	public static PreferenceStore getPreferenceStoreByName(String name) {
		return new PreferenceStore(Configuration.getApplicationContext().getSharedPreferences(name,
				Context.MODE_PRIVATE));
	}
}
