/*
 * Bounded cache from string keys to CacheEntry objects that drops the least recently used entries
 * once more than maxSize are held. Each entry counts as one unit in a separate size counter. Every
 * map access and size change happens while holding the instance lock. The CacheStore methods cast
 * their Object arguments and delegate to the typed methods, so a key or value of the wrong type
 * fails with ClassCastException.
 */
package com.drarorex.expressad.cache;

import com.drarorex.expressad.foundation.common.cache.CacheStore;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LruCache2 implements CacheStore {

    private final LinkedHashMap<String, CacheEntry> map;

    /**
     * Mirrors the map's entry count; trimToSize throws IllegalStateException if the count goes
     * negative or stays nonzero while the map is empty.
     */
    private int size;

    private final int maxSize;


    /**
     * LRU缓存的构造函数
     *
     * @param maxSize 最大条目数
     */
    public LruCache2(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        // With accessOrder true, each get moves its entry to the end, so iteration starts at the
        // least recently used entry.
        this.map = new LinkedHashMap<String, CacheEntry>(0, 0.75f, true);
    }

    @Override
    public final void evict(Object key) {
        remove((String) key);
    }

    @Override
    public final Object lookup(Object key) {
        return get((String) key);
    }

    @Override
    public final synchronized String toString() {
        return String.format("LruCache[maxSize=%d]",
                maxSize);
    }

    @Override
    public final boolean store(Object key, Object value) {
        return put((String) key, (CacheEntry) value);
    }

    /**
     * 删除指定键的条目
     */
    public final void remove(String str) {
        if (str == null) {
            throw new NullPointerException("key == null");
        }

        synchronized (this) {
            if (map.remove(str) != null) {
                size--;
            }
        }
    }

    /**
     * 返回缓存值
     */
    public final CacheEntry get(String str) {
        if (str == null) {
            throw new NullPointerException("key == null");
        }

        CacheEntry cacheEntry;
        synchronized (this) {
            cacheEntry = map.get(str);
            if (cacheEntry == null) {
                return null;
            }
        }

        return cacheEntry;
    }

    @Override
    public final void evictAll() {
        // A limit of -1 is below any size, so trimming runs until the map is empty.
        trimToSize(-1);/**移除所有条目*/
    }

    /**
     * 将值与键关联，若键已存在则替换旧值，
     * 之后将缓存修剪到最大值大小
     */
    public final boolean put(String str, CacheEntry cacheEntry) {
        if (str == null || cacheEntry == null) {
            throw new NullPointerException("key == null || value == null");
        }

        synchronized (this) {
            // The counter is raised first and lowered again when put replaced an existing key, so
            // a replacement leaves the size unchanged.
            size++;
            if (map.put(str, cacheEntry) != null) {
                size--;
            }
        }

        // Trimming runs outside the put lock and takes the lock again for each eviction; put
        // always returns true. Example with maxSize 2: put a, put b, get a, then put c makes the
        // size 3, and b at the head is removed, leaving a and c.
        trimToSize(maxSize);/**将缓存大小修剪为最大值大小*/
        return true;
    }

    /**
     * 移除最久未使用的条目，直到大小不超过给定值
     */
    private void trimToSize(int maxSize) {
        while (true) {
            synchronized (this) {
                if (size < 0 || (map.isEmpty() && size != 0)) {
                    throw new IllegalStateException(LruCache2.class.getName()
                            + ".sizeOf() is reporting inconsistent results!");
                }

                if (size <= maxSize || map.isEmpty()) {
                    break;
                }

                Map.Entry<String, CacheEntry> toEvict = map.entrySet().iterator().next();
                if (toEvict == null) {
                    break;
                }
                String key = toEvict.getKey();
                toEvict.getValue();
                try {
                    map.remove(key);
                    size--;
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * 返回所有键的副本
     */
    @Override
    public final Collection<String> keys() {

        synchronized (this) {

            // Returns a copy, so callers can iterate without holding the lock while other threads
            // change the cache.
            return new HashSet<String>(map.keySet());
        }
    }

    /**
     * 返回项目大小
     */
    private static int itemSize() {
        return 1;
    }
}
