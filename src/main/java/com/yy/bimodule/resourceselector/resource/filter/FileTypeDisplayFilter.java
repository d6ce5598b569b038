/*
 * Matches a resource by whether its path ends with one of the listed type suffixes, compared
 * case-insensitively. mode 1 keeps the listed types, and any other mode excludes them.
 */
package com.yy.bimodule.resourceselector.resource.filter;

import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

public final class FileTypeDisplayFilter extends DisplayFilter {

    public String[] types;

    // 1: only the listed types, any other value: all but the listed types
    public int mode;

    public FileTypeDisplayFilter(int mode, String... types) {
        this.mode = mode;
        this.types = types;
    }

    @Override
    public boolean matches(LocalResource localResource) {
        // A null path never matches a suffix, so it fails in mode 1 and passes otherwise. The same
        // holds for an empty types array.
        if (mode == 1) {
            for (String type : types) {
                // Only a plain suffix test is done, so "clip.MP4" matches "mp4", and so does any
                // path whose text merely ends with those letters.
                if (localResource.path != null
                    && localResource.path.toLowerCase().endsWith(type.toLowerCase())) {
                    return true;
                }
            }
            return false;
        } else {
            for (String type : types) {
                if (localResource.path != null
                    && localResource.path.toLowerCase().endsWith(type.toLowerCase())) {
                    return false;
                }
            }
            return true;
        }
    }

}
