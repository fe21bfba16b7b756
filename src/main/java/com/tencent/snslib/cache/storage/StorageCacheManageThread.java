package com.tencent.snslib.cache.storage;

import android.os.Process;

import com.tencent.snslib.statistics.TSLog;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Trims the cache folder once per process: while its files exceed MAX_SIZE bytes, the least
 * recently used (oldest modified) is deleted.
 */
public class StorageCacheManageThread extends Thread {
	private static final long MAX_SIZE = 100L * 1024 * 1024;
	private static StorageCacheManageThread sThread;

	public static synchronized void init() {
		if (sThread == null) {
			sThread = new StorageCacheManageThread();
			sThread.start();
		}
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		File[] files = HashCacheStorage.getCacheHome().listFiles();
		if (files == null) {
			return;
		}
		long size = 0;
		// times are read once, as files may be used while sorting
		final Map<File, Long> times = new HashMap<File, Long>();
		for (File f : files) {
			size += f.length();
			times.put(f, f.lastModified());
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return times.get(a).compareTo(times.get(b));
			}
		});
		for (int i = 0; i < files.length && size > MAX_SIZE; i++) {
			size -= files[i].length();
			files[i].delete();
		}
		TSLog.d("cache trimmed to " + size + " bytes");
	}
}
