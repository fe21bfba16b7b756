/*
 * Cache storage entry that maps a key to a file in the hidden .zip folder under the snslib storage
 * home. The last path segment of the key becomes the file name, e.g. "a/b/pack.zip" gives
 * pack.zip.
 */
package com.tencent.qqpicshow.model;

import com.tencent.snslib.Configuration;
import com.tencent.snslib.cache.storage.Storage;
import com.tencent.snslib.util.Checker;

import java.io.File;

public class ZipStorage implements Storage{

	String mKey;
	File   mFile;
	
	public ZipStorage(final String key) {
		if (Checker.isEmpty(key)) {
			throw new IllegalArgumentException("cache key cannot be empty");
		}
		// lastIndexOf gives -1 when there is no slash, so the whole key is kept; a key ending in
		// "/" gives an empty name.
		String zipName = key.substring(key.lastIndexOf("/") + 1, key.length());
		mKey = zipName;
	}
	
	@Override
	public File getFile() {
		// The File is built once, on the first call. Its modified time is then refreshed on every
		// call, even before the file exists, when setLastModified just returns false.
		if (mFile == null) {
			mFile = new File(getZipHome(), mKey);
		}
		
		//把最后更新时间设置为现在;
		mFile.setLastModified(System.currentTimeMillis());
		return mFile;
	}
	
	/**
	 * Creates the folder when it is missing, and ignores the result of mkdirs.
	 */
	protected File getZipHome(){
		File zipHome = new File(Configuration.getInstance().getStorageHome(), ".zip");
		if (!zipHome.exists()) {
			zipHome.mkdirs();
		}
		return zipHome;
	}

}
