/*
 * Accepts or rejects a resource by comparing its fileLength with lengthLimit; mode 1 passes
 * lengths up to and including the limit.
 */
package com.yy.bimodule.resourceselector.resource.filter;

import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

public final class FileLengthDisplayFilter extends DisplayFilter {
    public long lengthLimit;
    // 1: up to the limit, any other value: above the limit
    public int mode;

    @Override
    public boolean matches(LocalResource localResource) {
        if (mode == 1) {
            return localResource.fileLength <= lengthLimit;
        } else {
            return localResource.fileLength > lengthLimit;
        }
    }
}
