package com.zalsaza.gpuimagefilter.filter;

import com.google.gson.JsonArray;
import com.zalsaza.gpuimagefilter.utils.FilterInfo;
import com.zalsaza.gpuimagefilter.utils.FilterInfoListener;

import java.util.ArrayList;

/** One filter session (a group of FilterManager): its filters set from, and read as, JSON. */
public class FilterActionManager {
    public final int id;

    public FilterActionManager(int id) {
        this.id = id;
    }

    public int getSessionId() {
        return id;
    }

    /** Replaces the session's filters by those of the JSON array (fresh ids and orders when refresh). */
    public void setFilterJson(String json, boolean refresh) {
        FilterManager.getInstance().clearGroup(id);
        if (json != null && !json.trim().isEmpty()) {
            FilterManager.getInstance().parseParameters(json, id, refresh);
        }
    }

    public void clearActions() {
        FilterManager.getInstance().clearGroup(id);
    }

    public String getFilterInfo() {
        JsonArray array = new JsonArray();
        for (FilterInfo info : FilterManager.getInstance().getParameters(id)) {
            array.add(info.toJson());
        }
        return array.toString();
    }

    public int getFilterCount() {
        ArrayList<FilterInfo> infos = FilterManager.getInstance().getParameters(id);
        return infos.size();
    }

    /** 1 while the session holds filters, else 0. */
    public int getSessionStatus() {
        return getFilterCount() > 0 ? 1 : 0;
    }

    public void setFilterInfoListener(FilterInfoListener listener) {
        FilterManager.getInstance().removeParamGroup(listener, id);
    }
}
