/*
 * Holds one action manager from the FilterManager singleton and forwards clearing, filter info,
 * filter count and listener registration to it, logging the clear and listener calls.
 */
package com.zalsaza.gpuimagefilter.filter;

import com.zalsaza.gpuimagefilter.utils.FilterInfoListener;
import com.zalsaza.toolbox.log.Logger;

public class PlayerFilter {
    public static final String TAG = "l0";

    /**
     * Created once per PlayerFilter instance; all four methods below delegate to this same
     * manager.
     */
    public FilterActionManager manager = FilterManager.getInstance().newParameter();

    public void clearFilterActions() {
        Logger.info(TAG, "[PlayerFilter]clearFilterActions.");
        manager.clearActions();
    }

    public String getFilterInfo() {
        return manager.getFilterInfo();
    }

    public int getFilterCount() {
        return manager.getFilterCount();
    }

    public void setFilterInfoListener(FilterInfoListener listener) {
        // Logs only whether the listener is null, not the listener itself.
        Logger.info(TAG, "setFilterInfoListener:" + (listener == null ? "null" : "new listener"));
        manager.setFilterInfoListener(listener);
    }
}
