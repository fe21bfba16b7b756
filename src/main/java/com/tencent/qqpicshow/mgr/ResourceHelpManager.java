/*
 * Tracks which resource urls have been downloaded to the SD card, using an in-memory map by url
 * backed by SDCardResource database rows, and answers whether a url is available locally. The map
 * is loaded once in the constructor and never reloaded. State changes made through
 * setSDCardResourceDownloaded update both the map and the database. The class also picks a hot or
 * new label from a tag and a timestamp.
 */
package com.tencent.qqpicshow.mgr;

import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.tencent.qqpicshow.model.SDCardResource;
import com.tencent.qqpicshow.util.URLAssetsMapper;
import com.tencent.snslib.cache.storage.HashCacheStorage;
import com.tencent.snslib.util.Checker;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ResourceHelpManager {
	private static volatile ResourceHelpManager _instance = null;
	/**
	 * Seven days in seconds: 604800.
	 */
	public static final int DAYS_LIMIT_IN_SEC = 7 * 24 * 60 * 60;
	private HashMap<String, SDCardResource> sdCardResources;

	protected ResourceHelpManager() {
		// Loads every row once with an ActiveAndroid query.
		List<SDCardResource> resource = new Select().from(SDCardResource.class).execute();
		sdCardResources = new HashMap<String, SDCardResource>();
		if (!Checker.isEmpty(resource)) {
			for (int i = 0; i < resource.size(); i++) {
				// If two rows share a url, the later row replaces the earlier one in the map.
				sdCardResources.put(resource.get(i).url, resource.get(i));
			}
		}
	}

	public static ResourceHelpManager getInstance() {

		// Double-checked locking. The volatile field makes the fully built instance visible to
		// threads that skip the lock.
		if (_instance == null) {
			synchronized (ResourceHelpManager.class) {
				if (_instance == null) {
					_instance = new ResourceHelpManager();
				}
			}
		}

		return _instance;

	}

	public boolean existSDCardResource(String url) {
		SDCardResource resource = sdCardResources.get(url);
		if (resource != null && resource.state == SDCardResource.DOWNLOADED) {
			return true;
		} else
			return false;
	}

	public boolean urlDownloaded(String url) {
		// A url mapped to a bundled asset counts as downloaded before the database record is
		// checked.
		if (URLAssetsMapper.exists(url)) {
			return true;
		} else {
			return existSDCardResource(url);
		}
	}

	public boolean existLocalUrl(String url) {
		if (TextUtils.isEmpty(url))
			return false;
		if (URLAssetsMapper.exists(url)) {
			return true;
		} else {
			// This checks whether the cache file exists, not the database record, so it can differ
			// from existSDCardResource.
			HashCacheStorage storage = new HashCacheStorage(url);
			File file = storage.getFile();
			return file.exists();
		}
	}

	public void setSDCardResourceDownloaded(String url, boolean downloaded) {
		// 1 = downloaded, 0 = not downloaded
		int state = downloaded ? SDCardResource.DOWNLOADED : SDCardResource.UN_DOWNLOAD;

		SDCardResource resource = sdCardResources.get(url);
		if (resource != null) {
			// An existing record is saved only when its state actually changes.
			if (resource.state != state) {
				resource.state = state;
				resource.save();
			}
		}
		if (resource == null) {
			resource = new SDCardResource();
			resource.url = url;
			resource.state = state;
			resource.save();
			sdCardResources.put(url, resource);
		}

	}

	public static final int LABEL_NONE = -1;
	public static final int LABEL_HOT = 0;
	public static final int LABEL_NEW = 1;

	public static final String HOT_TAG = "hot";
	public static final String NEW_TAG = "new";

	public int getResourceLabel(String tag, int resourceMT) {
		int rst = LABEL_NONE;
		if (!TextUtils.isEmpty(tag)) {
			int curTime = (int) (System.currentTimeMillis() / 1000);
			// Both values are in seconds. A resource three days old gives 259200 < 604800, so
			// "New" yields LABEL_NEW and "HOT" yields LABEL_HOT. Any other tag, or an age of seven
			// days or more, stays LABEL_NONE.
			if (curTime - resourceMT < DAYS_LIMIT_IN_SEC) {
				if (tag.toLowerCase().equals(NEW_TAG)) {
					rst = LABEL_NEW;
				}
				if (tag.toLowerCase().equals(HOT_TAG)) {
					rst = LABEL_HOT;
				}
			}
		}
		return rst;
	}
}
