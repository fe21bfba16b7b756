/*
 * Keeps a newest-first history of up to ten image-file and text pairs in preferences, stored as a
 * URL-encoded JSON array under one key. getCloudHistory decodes the stored array into a list the
 * manager reuses. setCloudHistory puts a new pair at the front, drops entries past the tenth,
 * writes the list back and returns the dropped file names to the caller.
 */
package com.tencent.qqpicshow.mgr;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.model.PreferenceStore;
import com.tencent.snslib.util.Checker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 历史记录
 */
public class CloudHistoryManager {
	/**
	 * Reused across calls; getCloudHistory clears and refills it, so a list it returned earlier
	 * changes on the next call.
	 */
	private ArrayList<CloudHistoryData> mData;
	private Context mContext;

	public CloudHistoryManager(Context cx) {
		this.mContext = cx;
	}

	public static class CloudHistoryData {
		public String filename;
		public String text;
	}

	public List<CloudHistoryData> getCloudHistory() {
		// The list is created even when null is returned below, so setCloudHistory can always add
		// to it afterwards.
		if (mData == null) {
			mData = new ArrayList<CloudHistoryData>();
		} else {
			mData.clear();
		}
		PreferenceStore mStore = ((BaseApp) Configuration.getApplication()).getPreferenceStore();
		String mHistory = mStore.get("cloud_history_list", null);
		if (mHistory == null) {
			// Returns null, not an empty list, when nothing is stored or decoding fails.
			return null;
		}
		JsonElement ele = null;
		try {
			ele = new JsonParser().parse(URLDecoder.decode(mHistory, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		if (ele == null) {
			return null;
		}
		JsonArray array = ele.getAsJsonArray();
		for (int i = 0; i < array.size(); i++) {
			JsonObject jsonData = array.get(i).getAsJsonObject();
			CloudHistoryData HistoryData = new CloudHistoryData();
			// Each entry needs string filename and text fields; a missing field throws out of this
			// method.
			HistoryData.filename = jsonData.get("filename").getAsString();
			HistoryData.text = jsonData.get("text").getAsString();
			mData.add(HistoryData);
		}
		return mData;
	}

	/*
	 * 记录历史记录
	 */
	public List<String> setCloudHistory(String picpath, String text) {
		List<String> deletefiles = new ArrayList<String>();
		// An empty path or text leaves the history unchanged and returns an empty list.
		if (Checker.isEmpty(picpath) || Checker.isEmpty(text)) {
			return deletefiles;
		}
		if (mData == null) {
			getCloudHistory();
		}
		CloudHistoryData HistoryData = new CloudHistoryData();
		HistoryData.filename = picpath;
		HistoryData.text = text;

		mData.add(0, HistoryData);

		// only the newest 10 entries are kept
		for (int i = 10; i < mData.size(); i++) {
			// Collected before trimming. With ten entries stored, the new one makes eleven, so the
			// oldest entry, now at index 10, is listed here and then removed below.
			deletefiles.add(mData.get(i).filename);
		}
		while (mData.size() > 10) {
			mData.remove(mData.size() - 1);
		}

		JSONArray array = new JSONArray();
		for (int i = 0; i < mData.size(); i++) {
			try {
				JSONObject data = new JSONObject();
				data.put("filename", mData.get(i).filename);
				data.put("text", mData.get(i).text);
				array.put(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		PreferenceStore mStore = ((BaseApp) Configuration.getApplication()).getPreferenceStore();
		try {
			// The JSON text is stored URL-encoded, and getCloudHistory decodes it with the same
			// charset.
			mStore.put("cloud_history_list", URLEncoder.encode(array.toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		return deletefiles;
	}
}
