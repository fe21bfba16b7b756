package com.tencent.qqpicshow.cache.memory;

import java.util.Collection;

/**
 * Interface for memory cache
 *
 * @param <K> Key type
 * @param <V> Value type
 */
public interface MemoryCacheAware<K, V> {

	/** Puts value into cache by key */
	boolean put(K key, V value);

    /** Returns value by key. If there is no value for key then null will be returned. */
    V get(K key);

	/** Removes item by key */
	void remove(K key);

	/** Returns all keys of cache */
	Collection<K> keys();

	/** Remove all items from cache */
	void clear();
}
