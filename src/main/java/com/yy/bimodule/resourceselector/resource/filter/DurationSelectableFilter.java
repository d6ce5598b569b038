/*
 * Decides whether a resource may be selected by its duration, and on rejection shows a short toast
 * with the limit. The check itself lives in isWithinDuration, which check calls; the selectedFiles
 * list is not consulted. mode 1 lets through durations up to the limit, and any other mode only
 * durations above it.
 */
package com.yy.bimodule.resourceselector.resource.filter;

import android.content.Context;
import android.widget.Toast;

import com.yy.bimodule.resourceselector.R;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.util.List;

public final class DurationSelectableFilter extends SelectableFilter {

    public long durationLimit;

    // 1: up to the limit, any other value: above the limit
    public int mode;

    public DurationSelectableFilter(int mode, long durationLimit) {
        this.mode = mode;
        this.durationLimit = durationLimit;
    }

    @Override
    public boolean check(Context context, List<LocalResource> selectedFiles,
        LocalResource singleResource) {

        if (isWithinDuration(singleResource)) {
            return true;
        } else {
            if (mode == 1) {
                // The limit is shown in whole seconds by integer division, so a 15500 ms limit
                // appears as "15s".
                Toast.makeText(
                    context, context.getString(R.string.rs_select_max_limit)
                        + durationLimit / 1000 + "s", Toast.LENGTH_SHORT)
                    .show();
            } else {
                Toast.makeText(
                    context, context.getString(R.string.rs_select_min_limit)
                        + durationLimit / 1000 + "s", Toast.LENGTH_SHORT)
                    .show();
            }
            return false;
        }
    }

    /**
     * Usable on its own without a Context and without a toast; a duration equal to durationLimit
     * passes only in mode 1.
     */
    public boolean isWithinDuration(LocalResource localResource) {
        boolean result;
        if (mode == 1) {
            result = localResource.durationMs <= durationLimit;
        } else {
            result = localResource.durationMs > durationLimit;
        }
        return result;
    }
}
