/*
 * Routes filter events from the FilterManager singleton to callbacks stored in this group's map.
 * The constructor registers this object as a listener and as the filter group for one instance id.
 * release undoes both registrations after clearing every callback. Add and modify events choose a
 * callback by the info's filterType. Remove and frame events map a FilterInfo's filterId back to a
 * map key by scanning each callback's current info.
 */
package com.zalsaza.gpuimagefilter.filter;

import android.os.Looper;

import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;
import com.zalsaza.gpuimagefilter.utils.FrameDataCallback;
import com.zalsaza.gpuimagefilter.utils.FilterGroup;
import com.zalsaza.gpuimagefilter.utils.FilterInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FilterInfoDispatcher extends FilterGroup implements FilterManager.FilterCallback {
    /**
     * Looked up by filterType on add and modify, and by the filterId argument on config updates.
     * Stays null until the first registerCallback, so every handler that reads it returns early
     * before then.
     */
    public HashMap<Integer, FilterInfoCallback> callbacks = null;  //回调列表
    public int filterId = -1;  //滤镜实例id

    public FilterInfoDispatcher(Looper looper, Integer filterId) {
        super();
        FilterManager.getInstance().registerListener(this, looper, filterId);
        FilterManager.getInstance().setFilterGroup(filterId, this);
        this.filterId = filterId;
    }

    @Override
    public void onParamsAdded(ArrayList<FilterInfo> filterParams, long baseTimeUs) {
        if (callbacks == null)
            return;
        for (FilterInfo info : filterParams) {
            // Infos whose type has no registered callback are skipped silently.
            if (callbacks.get(info.filterType) != null) {
                callbacks.get(info.filterType).onAdd(info);
            }
        }
    }

    @Override
    public void onParamAdded(FilterInfo info, long times) {
        if (callbacks != null && callbacks.get(info.filterType) != null) {
            callbacks.get(info.filterType).onAdd(info);
        }
    }

    @Override
    public void onFrameEvent(Integer thisFilterId, long baseTimeUs) {
        if (callbacks == null)
            return;

        //根据滤镜实例唯一id反查以分发
        Integer id = findFilterId(thisFilterId);
        // findFilterId returns -1 when no callback's current info carries this filterId.
        if (id != -1 && callbacks.get(id) != null) {
            callbacks.get(id).onRemove(thisFilterId);
            // Only a frame event drops the entry, so later events no longer reach this callback.
            // onParamsRemoved notifies the callback but keeps it.
            callbacks.remove(id);
        }
    }

    @Override
    public void onParamsUpdated(ArrayList<FilterInfo> filterParams, long times) {
    }

    @Override
    public void onParamChanged(FilterInfo info, long times, boolean added) {
        if (callbacks == null)
            return;
        if (callbacks.get(info.filterType) != null) {
            callbacks.get(info.filterType).onModify(info);
        }
    }

    @Override
    public void onParamConfigured(FilterInfo info, long times, FrameDataCallback cb) {

    }

    @Override
    public void onFilterConfUpdated(int filterId, Integer type, Object object, BaseFilterParameter param) {
        // The key here is the method's filterId parameter, which shadows the field, not the info's
        // filterType.
        if (callbacks != null && callbacks.get(filterId) != null) {
            callbacks.get(filterId).onFilterConfUpdate(type, object, param);
        }
    }


    @Override
    public void onGroupChanged(Integer groupId, long times) {

    }

    @Override
    public void onParamsRemoved(ArrayList<Integer> filterIds, long times) {
        //支持一次通知下的多个资源更新
        if (callbacks == null)
            return;
        for (Integer id : filterIds) {
            Integer matchKey = findFilterId(id);
            if (matchKey != -1 && callbacks.get(matchKey) != null) {
                callbacks.get(matchKey).onRemove(id);
            }
        }
    }

    @Override
    public void onComplete(long times) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onClear(long times) {

    }

    public interface FilterInfoCallback {
        void onRemove(Integer id);

        void onAdd(FilterInfo filterInfo);

        void onModify(FilterInfo info);

        void onFilterConfUpdate(Integer type, Object config, BaseFilterParameter param);

        FilterInfo getFilterInfo();

        void clear();
    }

    public void registerCallback(Integer id, FilterInfoCallback callback) {
        if (callbacks == null)
            callbacks = new HashMap<>();
        // put replaces an earlier callback under the same key without calling its clear.
        callbacks.put(id, callback);
    }

    public void release() {
        // A group built with -1 does nothing on release and stays registered.
        if (filterId != -1) {
            if (callbacks != null) {
                for (FilterInfoCallback item : callbacks.values()) {
                    item.clear();
                }
                // The map is emptied but kept non-null, so events arriving after release find no
                // callback.
                callbacks.clear();
            }
            FilterManager.getInstance().unregisterListener(this, filterId);
            FilterManager.getInstance().removeFilterGroup(filterId);
        }
    }

    //根据特效唯一id反查以分发
    public final Integer findFilterId(Integer idOfFilterInfo) {
        // Linear scan that returns the first key whose callback's info has a matching filterId.
        // Callers must ensure callbacks is non-null, and a null argument throws on intValue.
        for (Map.Entry<Integer, FilterInfoCallback> item : callbacks.entrySet()) {
            Integer mapId = item.getKey();
            FilterInfoCallback cb = item.getValue();
            if (cb.getFilterInfo() != null && cb.getFilterInfo().filterId == idOfFilterInfo.intValue()) {
                return mapId;
            }
        }
        return -1;
    }
}
