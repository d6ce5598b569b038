package com.zalsaza.gpuimagefilter.utils;

import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;

/** A group of filter listeners that FilterManager hands a filter's conf updates to. */
public class FilterGroup {
    public void setFilterParam(int paramName, Integer paramId, Object value, BaseFilterParameter target) {
        onFilterConfUpdated(paramName, paramId, value, target);
    }

    public void onFilterConfUpdated(int filterId, Integer type, Object object, BaseFilterParameter param) {
    }
}
