package com.zalsaza.gpuimagefilter.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/** The filters of a render group by id, kept in the order they were put. */
public class CacheOperations<K, V> extends CacheStore<K, V> {
    private final HashMap<Integer, LinkedHashMap<Integer, V>> groups = new HashMap<>();

    private synchronized LinkedHashMap<Integer, V> group(Integer group) {
        LinkedHashMap<Integer, V> map = groups.get(group);
        if (map == null) {
            map = new LinkedHashMap<>();
            groups.put(group, map);
        }
        return map;
    }

    public synchronized void put(int id, int type, V filter, int group) {
        group(group).put(id, filter);
    }

    public synchronized V get(int id, Integer group) {
        return group(group).get(id);
    }

    public synchronized V peek(int id, Integer group) {
        return get(id, group);
    }

    public synchronized CacheResult<K, V> take(int id, Integer group) {
        CacheResult<K, V> result = newResult();
        result.filter = group(group).remove(id);
        result.success = result.filter != null;
        return result;
    }

    public synchronized void unregister(int id, int type, Integer group) {
        group(group).remove(id);
    }

    public synchronized void clear(Integer group) {
        groups.remove(group);
    }

    public synchronized CacheResult<K, V> getGroup(Integer group) {
        CacheResult<K, V> result = newResult();
        result.filters = new ArrayList<>(group(group).values());
        result.success = true;
        return result;
    }
}
