/*
 * Keeps a most-recent-first list of place names typed by the user in preferences, as one string of
 * URL-encoded names joined by "|". setCustomPosition moves a name to the front, adding it if it is
 * new. getCustomPosition splits and decodes that string and returns at most the first five
 * non-blank names.
 */
package com.tencent.qqpicshow.mgr;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.model.PreferenceStore;
import com.tencent.snslib.util.Checker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CustomLbsManager {
	private Context mContext;
	
	public CustomLbsManager(Context cx) {
		this.mContext = cx;
	}
	
	public List<String> getCustomPosition() {
		// Stays null when nothing has been stored, so callers get null rather than an empty list.
		List<String> posList = null;
		PreferenceStore mStore = ((BaseApp) Configuration.getApplication()).getPreferenceStore();
		String pos = mStore.get("lbs_custom_postion", null);
		if (pos != null) {
			// Names are URL-encoded on save, which turns any "|" inside a name into %7C, so
			// splitting on the bar never cuts a name apart.
			String mPoss[] = pos.split("\\|");
			posList = new ArrayList<String>();
			int size = 0;
			for (int i = 0; i < mPoss.length; i++) {
				try {
					String name = URLDecoder.decode(mPoss[i], "UTF-8");
					// Blank entries are skipped and do not count toward the five.
					if (!"".equals(name.trim())) {
						posList.add(name);
						size++;
					}
				} catch (UnsupportedEncodingException e) {
				}
				if (size >= 5) {	//最多返回5个位置
					break;
				}
			}
		}
		return posList;
	}
	
	public void setCustomPosition(String name) {
		// Whitespace-only names are ignored as well as empty ones.
		if (!Checker.isEmpty(name) && !"".equals(name.trim())) {
			try {
				name = URLEncoder.encode(name, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			List<String> posList = new ArrayList<String>();
			PreferenceStore mStore = ((BaseApp) Configuration.getApplication()).getPreferenceStore();
			String pos = mStore.get("lbs_custom_postion", null);
			if (pos != null) {
				String mPoss[] = pos.split("\\|");
				for (int i = 0; i < mPoss.length; i++) {
					posList.add(mPoss[i]);
				}
				// Compared in encoded form, as stored, so re-entering a name moves it to the front
				// instead of duplicating it: with "b|a" stored, setting "a" gives "a|b".
				int idx = posList.indexOf(name);
				if (idx >= 0) {
					posList.remove(idx);
				}
				posList.add(0, name);
			} else {
				posList.add(name);
			}
			// The stored list is never trimmed; only reads are capped at five names.
			mStore.put("lbs_custom_postion", TextUtils.join("|", posList.toArray(new String[posList.size()])));
		}
	}
}
