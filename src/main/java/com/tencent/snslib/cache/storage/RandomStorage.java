package com.tencent.snslib.cache.storage;

import java.io.File;
import java.util.UUID;

/**
 * A file with a unique name (prefix, random part, "." suffix) in the cache folder, for data being
 * written before it takes its URL's place.
 */
public class RandomStorage implements Storage {
	private final File mFile;

	public RandomStorage(String prefix, String suffix) {
		mFile = new File(HashCacheStorage.getCacheHome(), prefix + UUID.randomUUID() + "." + suffix);
	}

	@Override
	public File getFile() {
		return mFile;
	}

	/** Moves this file over the cache file of url; null if the move fails. */
	public HashCacheStorage convertToHashCacheStorage(String url) {
		HashCacheStorage storage = new HashCacheStorage(url);
		File target = storage.getFile();
		target.delete();
		return mFile.renameTo(target) ? storage : null;
	}
}
