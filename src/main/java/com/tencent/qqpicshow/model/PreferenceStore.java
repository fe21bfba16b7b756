/*
 * Wraps SharedPreferences. Each single put or remove opens an editor and commits at once. The
 * batch methods apply all their changes in one commit. The put methods return false instead of
 * writing when no SharedPreferences was given, while the getters and removes have no such check.
 */
package com.tencent.qqpicshow.model;

import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PreferenceStore
{
	public PreferenceStore(SharedPreferences sp) {
		mSp = sp;
	}

	public String get(String key,String defaultValue) {
			return mSp.getString(key, defaultValue);
	}
	
	public boolean getBoolean(String key,Boolean defaultValue) {
			return mSp.getBoolean(key, defaultValue);
	}

	public long getLong(String key,long defaultValue) {
		return mSp.getLong(key, defaultValue);
	}
	
	public float getFloat(String key,float defaultValue) {
		return mSp.getFloat(key, defaultValue);
	}
	
	public void remove(String key) {
		SharedPreferences.Editor mEditor = mSp.edit();
		mEditor.remove(key);
		mEditor.commit();
	}

	/**
	 * A null iterator is a no-op; otherwise all removals land in one commit.
	 */
	public void removeBatch(Iterator<String> keys) {
		if (null == keys) {
			return;
		}
		SharedPreferences.Editor mEditor = mSp.edit();
		while (keys.hasNext()) {
			mEditor.remove(keys.next());
		}
		mEditor.commit();
	}
	
	public boolean put(String key, String value) {
		if (mSp == null)
			return false;

		SharedPreferences.Editor mEditor = mSp.edit();
		mEditor.putString(key, value);
		// commit() writes synchronously and returns whether the write reached storage.
		return mEditor.commit();
	}
	
	public boolean putBoolean(String key, boolean value) {
		if (mSp == null)
			return false;

		SharedPreferences.Editor mEditor = mSp.edit();
		mEditor.putBoolean(key, value);
		return mEditor.commit();
	}
	
	public boolean putLong(String key, long value) {
		if (mSp == null)
			return false;

		SharedPreferences.Editor mEditor = mSp.edit();
		mEditor.putLong(key, value);
		return mEditor.commit();
	}
	
	public boolean putFloat(String key, float value) {
		if (mSp == null)
			return false;

		SharedPreferences.Editor mEditor = mSp.edit();
		mEditor.putFloat(key, value);
		return mEditor.commit();
	}
	

	/**
	 * Stores every entry as a string in one commit; the commit result is not returned.
	 */
	public void putBatch(Map<String, String> pairList) {
		if (mSp == null)
			return;
		SharedPreferences.Editor mEditor = mSp.edit();
		
		String key;
		Iterator<String> keys = pairList.keySet().iterator();
		while (keys.hasNext()) {
			key = keys.next();
			mEditor.putString(key, pairList.get(key));
		}
		
		mEditor.commit();
	}

	SharedPreferences mSp = null;
	private List<String> pairList;
}
