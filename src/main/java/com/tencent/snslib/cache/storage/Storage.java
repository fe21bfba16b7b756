package com.tencent.snslib.cache.storage;

import java.io.File;

/** A file kept under the app's storage home. */
public interface Storage {
	File getFile();
}
