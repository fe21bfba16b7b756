/*
 * Process-wide bitmap cache keyed by url, created lazily through getInstance and backed by an LRU
 * memory cache; get, put and clear forward to it and do nothing if it is absent.
 */
package com.tencent.qqpicshow.cache.memory;

import android.graphics.Bitmap;

public class BitmapMemCache {

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile BitmapMemCache mInstance = null;
    private MemoryCacheAware<String, Bitmap> mMemCache;

    protected BitmapMemCache() {
        if(mMemCache == null){
            mMemCache = createMemoryCache(0);
        }
    }

    public static BitmapMemCache getInstance(){
        if(mInstance == null){
            synchronized(BitmapMemCache.class){
                if(mInstance == null){
                    mInstance = new BitmapMemCache();
                }
            }
        }
        return mInstance;
    }

    public Bitmap get(String url){
        return mMemCache == null ? null:mMemCache.get(url);
    }

    public void put(String url, Bitmap bitmap){
        if(mMemCache != null){
            mMemCache.put(url, bitmap);
        }
    }

    public void clear(){
        if(mMemCache != null){
            mMemCache.clear();
        }
    }

    /**
     * Create {@link LruMemoryCache} for limited by memory cache.
     */
    private MemoryCacheAware<String, Bitmap> createMemoryCache(int memoryCacheSize) {
        if (memoryCacheSize == 0) {
            // A size of 0 means one eighth of the VM's maximum heap; for example, a 64 MB heap
            // gives 8 MB.
            memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        }

        return new LruMemoryCache(memoryCacheSize);
    }
}
