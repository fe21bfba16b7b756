/*
 * Keeps one process-wide map from string keys to soft references, so the garbage collector may
 * reclaim bitmaps under memory pressure and get can return null even for a stored key. No access
 * order is tracked. A map entry disappears only through releaseAll; a reclaimed bitmap leaves its
 * key mapped to an empty reference.
 */
package com.tencent.qqpicshow.model;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 以软引用缓存 Bitmap
 */
public class BitmapLruCache {

    private static BitmapLruCache instance;

    private HashMap<String,SoftReference<Bitmap> > lruCache = new HashMap<String,SoftReference<Bitmap>>();

    public static synchronized BitmapLruCache getInstance() {
        if (instance == null)
            instance = new  BitmapLruCache();
        return instance;
    }

    /**
     * 添加
     * @param key
     * @param value
     */
    public void put(String key, Bitmap value) {
        SoftReference<Bitmap> bm = new SoftReference<Bitmap>(value);
        lruCache.put(key, bm);
    }

    /**
     * 获取
     * @param key
     * @return
     */
    public Bitmap get(String key) {
        SoftReference<Bitmap> bm = lruCache.get(key);
        if (bm != null)
            return bm.get();
        return null;
    }
    
    public void release(){
        
    }
    
    public void releaseAll(){
        if (lruCache.size() != 0)
            lruCache.clear();
    }

}
