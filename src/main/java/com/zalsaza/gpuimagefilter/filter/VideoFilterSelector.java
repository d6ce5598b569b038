/*
 * Decides, for each media sample, which registered filters apply at the sample's timestamp and
 * stores their ids on the sample before passing it downstream. Ids are kept in two collections.
 * Every active id in the ungrouped list is applied. Each group list yields at most one id.
 * addFilter and removeFilter sort ids by the group id read from the registry, so a filter must be
 * resolvable there when added or removed. A filter counts as active when one of its parameter
 * entries is visible and its time window covers the timestamp.
 */
package com.zalsaza.gpuimagefilter.filter;

import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;
import com.zalsaza.gpuimagefilter.utils.CacheOperations;
import com.zalsaza.gpuimagefilter.utils.FilterInfo;
import com.zalsaza.toolbox.log.Logger;
import com.zalsaza.ymrmodel.YYMediaSample;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VideoFilterSelector extends BaseFilter {
    public static final Integer defaultValue = 0;

    /**
     * Keyed by group id; a list left empty by removals stays in the map and simply yields no
     * active filter.
     */
    public  Map<String, List<Integer> > groupFilterIds  = new HashMap<>();
    public  List<Integer> ungroupedFilterIds = new ArrayList<>();
    public CacheOperations<Integer, BaseFilter> filterRegistry;

    public VideoFilterSelector(CacheOperations<Integer, BaseFilter> filterRegistry) {
        this.filterRegistry = filterRegistry;
    }

    public void addFilter(int addFilterID) {
        BaseFilter baseFilter = filterRegistry.get(addFilterID, defaultValue);
        if (baseFilter != null && baseFilter.getFilterInfo() != null) {
            // The group id "-1" marks a filter as ungrouped. equals is called on the group id
            // itself, so a null group id throws here.
            if (baseFilter.getFilterInfo().groupId.equals("-1")) {//未分组滤镜
                ungroupedFilterIds.add(addFilterID);
            }else {
                if (groupFilterIds.containsKey(baseFilter.getFilterInfo().groupId)) {
                    groupFilterIds.get(baseFilter.getFilterInfo().groupId).add(addFilterID);
                } else {
                    List<Integer> filterList = new ArrayList<>();
                    filterList.add(addFilterID);
                    groupFilterIds.put(baseFilter.getFilterInfo().groupId, filterList);
                }
            }
        } else {
            Logger.error("VideoFilterSelector", "addFilterID is null");
        }
    }

    @Override
    public boolean processMediaSample(YYMediaSample inputTexture, Object args) {
        // 未分组滤镜全部生效，每个分组只取一个生效滤镜
        inputTexture.mApplyFilterIDs = new ArrayList<>(findActiveFilters(inputTexture.mTimestampMs, ungroupedFilterIds));
        for (List<Integer> groupId: groupFilterIds.values()) {
            int activeFilterId = findActiveFilter(inputTexture.mTimestampMs, groupId);
            if (activeFilterId != -1) {
                inputTexture.mApplyFilterIDs.add(activeFilterId);
            }
        }

        deliverToDownStream(inputTexture);
        // Always reports success; samples are delivered even when no filter is active.
        return true;
    }

    /**
     * Scans from the end of the list, so the most recently added matching id wins. For a group [5,
     * 9] with both active at the timestamp, 9 is returned. Returns -1 when nothing matches,
     * including for an empty list.
     */
    public int findActiveFilter(long timeMs, List<Integer> filters) {
        for (int i = filters.size() - 1; i >=0; i--) {
            int filterId = filters.get(i);
            BaseFilter filter = filterRegistry.get(filterId, defaultValue);
            if (filter != null) {
                FilterInfo filterInfo = filter.getFilterInfo();
                if (filterInfo == null) {
                    continue;
                }
                TreeMap<Integer, BaseFilterParameter> paramMap = filterInfo.parameters;

                if (paramMap == null || paramMap.isEmpty()) {
                    continue;
                }
                for(Map.Entry<Integer, BaseFilterParameter> parameter: filterInfo.parameters.entrySet()) {
                    BaseFilterParameter param = parameter.getValue();
                    long startPts = param.mStartPtsMs;
                    long endPts = param.mEndPtsMs;
                    boolean visible = param.mVisible;
                    if (visible && isInRange(startPts, endPts, timeMs)) {
                        return filterId;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Unlike findActiveFilter, this collects every match in reverse insertion order. An id is
     * added once for each matching parameter entry, so it can appear more than once.
     */
    public List<Integer> findActiveFilters(long timeMs, List<Integer> filters) {
        List<Integer> newActiveFilters = new ArrayList<>();
        for (int i = filters.size() - 1; i >=0; i--) {
            int filterId = filters.get(i);
            BaseFilter filter = filterRegistry.get(filterId, defaultValue);
            if (filter != null) {
                FilterInfo filterInfo = filter.getFilterInfo();
                if (filterInfo == null) {
                    continue;
                }
                TreeMap<Integer, BaseFilterParameter> paramMap = filterInfo.parameters;

                if (paramMap == null || paramMap.isEmpty()) {
                    continue;
                }
                for(Map.Entry<Integer, BaseFilterParameter> parameter: filterInfo.parameters.entrySet()) {
                    BaseFilterParameter param = parameter.getValue();
                    long startPts = param.mStartPtsMs;
                    long endPts = param.mEndPtsMs;
                    boolean visible = param.mVisible;
                    if (visible && isInRange(startPts, endPts, timeMs)) {
                        newActiveFilters.add(filterId);
                    }
                }
            }
        }
        return newActiveFilters;
    }

    public void removeFilter(int removeFilterID) {
        BaseFilter baseFilter = filterRegistry.get(removeFilterID, defaultValue);
        if (baseFilter != null && baseFilter.getFilterInfo() != null) {
            if (groupFilterIds.containsKey(baseFilter.getFilterInfo().groupId)) {
                // Integer.valueOf selects remove(Object) rather than remove(int index), which
                // would treat the id as a position.
                groupFilterIds.get(baseFilter.getFilterInfo().groupId).remove(Integer.valueOf(removeFilterID));
            }

            if (ungroupedFilterIds.contains(removeFilterID)) {
                ungroupedFilterIds.remove(Integer.valueOf(removeFilterID));
            }
        } else {
            Logger.error("VideoFilterSelector", "removeFilterID is null");
        }
    }

    /**
     * Both bounds are inclusive: with start 1000 and end 2000, a time of 2000 is in range. Only
     * the pair -1 and -1 means always in range. With start -1 and end 500, the normal comparison
     * still applies. The long bounds are widened to float for the comparison.
     */
    public final boolean isInRange(long startTime, long endTime, float playTime) {
        return (startTime == -1 && endTime == -1)
                || (playTime >= startTime && playTime <= endTime);
    }
}
