/*
 * Keeps bitmaps by key in access order and tracks their total byte size. Every put evicts the
 * least recently used entries until the total is within maxSize. All methods synchronize on the
 * cache, so the map and the running size always change together.
 */
package com.tencent.qqpicshow.cache.memory;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmap cache limited by the total byte size of its bitmaps; the least recently used go first.
 */
public class LruMemoryCache implements MemoryCacheAware<String, Bitmap> {

    /**
     * Access order (true) moves each get or put to the tail, so iteration starts at the least
     * recently used entry.
     */
    private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<String, Bitmap>(0, 0.75f, true);
    private final int maxSize;
    private int size;

    public LruMemoryCache(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public synchronized boolean put(String key, Bitmap value) {
        if (key == null || value == null) {
            return false;
        }
        size += sizeOf(value);
        Bitmap previous = map.put(key, value);
        if (previous != null) {
            size -= sizeOf(previous);
        }
        Iterator<Map.Entry<String, Bitmap>> it = map.entrySet().iterator();
        // Example: with maxSize 100 holding A 40 and B 40, putting C 40 makes 120, so A is dropped
        // and 80 remains.
        while (size > maxSize && it.hasNext()) {
            size -= sizeOf(it.next().getValue());
            it.remove();
        }
        return true;
    }

    @Override
    public synchronized Bitmap get(String key) {
        return key == null ? null : map.get(key);
    }

    @Override
    public synchronized void remove(String key) {
        Bitmap previous = map.remove(key);
        if (previous != null) {
            size -= sizeOf(previous);
        }
    }

    @Override
    public synchronized Collection<String> keys() {
        return new ArrayList<String>(map.keySet());
    }

    @Override
    public synchronized void clear() {
        map.clear();
        size = 0;
    }

    private int sizeOf(Bitmap value) {
        // Bytes held by the pixels: row bytes times rows.
        return value.getRowBytes() * value.getHeight();
    }
}
