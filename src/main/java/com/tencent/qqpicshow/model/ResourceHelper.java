/*
 * Reports whether a URL can be served locally. It checks the asset mapping first and then the
 * hash-cache file, and returns false for an empty URL.
 */
package com.tencent.qqpicshow.model;

import android.text.TextUtils;

import com.tencent.qqpicshow.util.URLAssetsMapper;
import com.tencent.snslib.cache.storage.HashCacheStorage;

public class ResourceHelper {
	public static boolean existLocalUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		} else if (URLAssetsMapper.exists(url)) {
			return true;
		} else {
			HashCacheStorage cacheStorage = new HashCacheStorage(url);
			return cacheStorage.getFile().exists();
		}
	}
}
