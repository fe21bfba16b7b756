package com.tencent.snslib.cache.storage;

import com.tencent.snslib.Configuration;

import java.io.File;

/** The file of a named set of saved data, in the ".data" folder of the storage home. */
public class DataStorage implements Storage {
	private final File mFile;

	public DataStorage(String name) {
		File home = new File(Configuration.getInstance().getStorageHome(), ".data");
		if (!home.exists()) {
			home.mkdirs();
		}
		mFile = new File(home, name);
	}

	@Override
	public File getFile() {
		return mFile;
	}
}
