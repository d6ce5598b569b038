package com.zalsaza.gpuimagefilter.utils;

import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * FilterManager's store: the filters of each group by id, each group's listener, and the
 * detection data (segments, face and body points) cached per frame for every group.
 */
public class ParamCache<K, V> extends CacheStore<K, V> {
    private final HashMap<Integer, LinkedHashMap<Integer, FilterInfo>> groups = new HashMap<>();
    private final HashMap<Integer, FilterInfoListener> listeners = new HashMap<>();
    private final List<FilterCategories.FilterCategoryInfo> categories = new ArrayList<>();
    private final List<FaceFrameData> faceFrames = new ArrayList<>();
    private final List<BodyFrameData> bodyFrames = new ArrayList<>();

    private LinkedHashMap<Integer, FilterInfo> group(int group) {
        LinkedHashMap<Integer, FilterInfo> map = groups.get(group);
        if (map == null) {
            map = new LinkedHashMap<>();
            groups.put(group, map);
        }
        return map;
    }

    public synchronized long addFilter(int id, int type, FilterInfo info, int group) {
        group(group).put(id, info);
        return newResult().messageId;
    }

    public synchronized CacheResult<K, V> addParameter(int filterId, BaseFilterParameter param, int group) {
        return putParameter(group(group).get(filterId), param);
    }

    public synchronized CacheResult<K, V> insertParameter(int filterId, BaseFilterParameter param, int group) {
        return putParameter(group(group).get(filterId), param);
    }

    public synchronized CacheResult<K, V> updateParameter(int type, int id, BaseFilterParameter param, int group, boolean pending) {
        FilterInfo info = group(group).get(id);
        return putParameter(info != null && info.filterType == type ? info : null, param);
    }

    private CacheResult<K, V> putParameter(FilterInfo info, BaseFilterParameter param) {
        CacheResult<K, V> result = newResult();
        if (info != null && param != null) {
            info.parameters.put(param.mParameterID, param);
            result.value = info.duplicate();
            result.success = true;
        }
        return result;
    }

    public synchronized CacheResult<K, V> findFilter(int filterId, int group) {
        CacheResult<K, V> result = newResult();
        result.value = group(group).get(filterId);
        result.success = result.value != null;
        return result;
    }

    public synchronized CacheResult<K, V> findParameter(int filterId, int type, BaseFilterParameter param, int group) {
        CacheResult<K, V> result = newResult();
        FilterInfo info = group(group).get(filterId);
        if (info != null && param != null && info.parameters.get(param.mParameterID) == param) {
            result.value = info;
            result.success = true;
        }
        return result;
    }

    public synchronized CacheResult<K, V> removeFilter(int filterId, int type, int group) {
        CacheResult<K, V> result = newResult();
        FilterInfo info = group(group).get(filterId);
        if (info != null && info.filterType == type) {
            result.value = group(group).remove(filterId);
            result.success = true;
        }
        return result;
    }

    public synchronized CacheResult<K, V> clearGroup(int group) {
        CacheResult<K, V> result = newResult();
        LinkedHashMap<Integer, FilterInfo> map = groups.remove(group);
        if (map != null && !map.isEmpty()) {
            result.removedIds = new ArrayList<>(map.keySet());
        }
        result.success = true;
        return result;
    }

    public synchronized void releaseGroup(int group) {
        groups.remove(group);
        listeners.remove(group);
    }

    public synchronized void setGroup(FilterInfoListener listener, int group) {
        listeners.put(group, listener);
    }

    public synchronized FilterInfoListener getGroup(int group) {
        return listeners.get(group);
    }

    public synchronized CacheResult<K, V> getGroupParams(int group) {
        CacheResult<K, V> result = newResult();
        result.params = new ArrayList<>(group(group).values());
        result.filters = (ArrayList) new ArrayList<>(result.params);
        result.success = true;
        return result;
    }

    public List<FilterCategories.FilterCategoryInfo> getCategories() {
        return categories;
    }

    public List<FaceFrameData> getFaceFrameDataList() {
        return faceFrames;
    }

    public List<BodyFrameData> getBodyFrameDataList() {
        return bodyFrames;
    }
}
