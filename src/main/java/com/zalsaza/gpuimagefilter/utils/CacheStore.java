package com.zalsaza.gpuimagefilter.utils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

/** Base of the filter caches: each operation answers with a result under a new message id. */
public class CacheStore<K, V> {
    private static final AtomicLong MESSAGE_ID = new AtomicLong();

    public static class CacheResult<K, V> {
        public boolean success;
        public Object value;
        public long messageId;
        public long timestamp;
        public ArrayList<Integer> removedIds;
        public ArrayList<FilterInfo> params;
        public ArrayList<V> filters;
        public V filter;
    }

    public CacheResult<K, V> newResult() {
        CacheResult<K, V> result = new CacheResult<>();
        result.messageId = MESSAGE_ID.incrementAndGet();
        result.timestamp = result.messageId;
        return result;
    }
}
