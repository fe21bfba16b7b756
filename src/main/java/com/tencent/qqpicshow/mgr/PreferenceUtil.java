/*
 * Static shortcuts for reading and writing string, long and boolean values in the preference store
 * named common. The store is looked up once when the class loads, and every get and put goes
 * through it.
 */
package com.tencent.qqpicshow.mgr;

import com.tencent.qqpicshow.model.PreferenceStore;

public class PreferenceUtil {
	private static PreferenceStore commonStore;
	
	public static PreferenceStore getCommonStore(){
	    return PreferenceManager.getPreferenceStoreByName("common");
	}	
	
	static{
		// Runs at class load, so the store lookup must work before the first get or put; a later
		// getCommonStore call looks the store up again instead of returning this field.
		commonStore = getCommonStore();
	}
	
	
	public static long getLong(String key, long def){
		return commonStore.getLong(key, def);
	}
	
	public static boolean putLong(String key, long value){
		return commonStore.putLong(key, value);
	}
	
	public static String get(String key, String def){
		return commonStore.get(key, def);
	}
	
	public static boolean put(String key, String value){
		return commonStore.put(key, value);
	}
	
	public static boolean getBoolean(String key, boolean def){
		return commonStore.getBoolean(key, def);
	}
	
	public static boolean putBoolean(String key, boolean value){
		return commonStore.putBoolean(key, value);
	}
	
}
