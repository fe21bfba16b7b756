package com.tencent.snslib.cache.storage;

import com.tencent.snslib.Configuration;
import com.tencent.snslib.util.DigestUtils;

import java.io.File;

/**
 * The cache file of a URL: named by the MD5 of the URL in the ".cache" folder of the storage home.
 */
public class HashCacheStorage implements Storage {
	private final File mFile;

	public HashCacheStorage(String url) {
		mFile = new File(getCacheHome(), DigestUtils.md5Hex(url));
	}

	/** Marks an existing file as just used, so StorageCacheManageThread trims it last. */
	@Override
	public File getFile() {
		if (mFile.exists()) {
			mFile.setLastModified(System.currentTimeMillis());
		}
		return mFile;
	}

	static File getCacheHome() {
		File home = new File(Configuration.getInstance().getStorageHome(), ".cache");
		if (!home.exists()) {
			home.mkdirs();
		}
		return home;
	}
}
