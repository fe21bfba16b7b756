package com.tencent.snslib.cache.mem;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.tencent.snslib.util.BitmapUtil;

/**
 * Process-wide LRU cache of bitmaps by key, bounded to an eighth of the heap in bytes.
 */
public class BitmapCache {
	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return BitmapUtil.getBitmapSize(value);
		}
	};

	public static Bitmap get(String key) {
		return sCache.get(key);
	}

	public static void put(String key, Bitmap bitmap) {
		sCache.put(key, bitmap);
	}

	public static void remove(String key) {
		sCache.remove(key);
	}

	public static void evictAll() {
		sCache.evictAll();
	}
}
