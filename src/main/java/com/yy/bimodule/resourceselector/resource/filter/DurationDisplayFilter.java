/*
 * Accepts or rejects a resource by comparing its durationMs with durationLimit, with mode choosing
 * which side of the limit passes.
 */
package com.yy.bimodule.resourceselector.resource.filter;

import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

public final class DurationDisplayFilter extends DisplayFilter {

    public long durationLimit;

    // 1: up to the limit, any other value: above the limit
    public int mode;

    @Override
    public boolean matches(LocalResource localResource) {
        if (mode == 1) {
            // The limit itself passes in mode 1: with limit 60000, a 60000 ms resource matches
            // here and fails in any other mode.
            return localResource.durationMs <= durationLimit;
        } else {
            return localResource.durationMs > durationLimit;
        }
    }
}
