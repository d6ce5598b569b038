/*
 * Decides whether a resource may be selected by its file suffix, and shows a toast listing the
 * types when it is refused. check delegates to isAllowedType, which first asks
 * VersionCheck.isExemptPath about the path; only when that returns false is the suffix list
 * applied. mode 1 accepts only paths ending with a listed type, and any other mode rejects them.
 */
package com.yy.bimodule.resourceselector.resource.filter;

import android.content.Context;
import android.widget.Toast;

import com.yy.bimodule.resourceselector.R;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.util.Arrays;
import java.util.List;

import compat.VersionCheck;

public final class FileTypeSelectableFilter extends SelectableFilter {

    public String[] types;

    // 1: only the listed types, any other value: all but the listed types
    public int mode;

    public FileTypeSelectableFilter(int mode, String... types) {
        this.mode = mode;
        this.types = types;
    }

    @Override
    public boolean check(Context context, List<LocalResource> selectedFiles,
        LocalResource singleResource) {

        if (isAllowedType(singleResource)) {
            return true;
        } else {
            if (mode == 1) {
                Toast.makeText(
                    context, context.getString(R.string.rs_select_support)
                        + Arrays.toString(types), Toast.LENGTH_SHORT)
                    .show();
            } else {
                Toast.makeText(
                    context, context.getString(R.string.rs_select_no_support)
                        + Arrays.toString(types), Toast.LENGTH_SHORT)
                    .show();
            }
            return false;
        }
    }

    public boolean isAllowedType(LocalResource singleResource) {
        // A true answer here accepts the resource before types or mode are looked at.
        if (VersionCheck.isExemptPath(singleResource.path)) {
            return true;
        }
        boolean result = true;
        // result starts as true so that, outside mode 1, a path is rejected only when some suffix
        // matches. mode 1 flips that to reject unless one does.
        if (mode == 1) {
            result = false;
            for (String type : types) {
                // A null path matches no suffix. In mode 1 it is therefore refused, and in other
                // modes it is allowed.
                if (singleResource.path != null
                    && singleResource.path.toLowerCase().endsWith(type.toLowerCase())) {
                    result = true;
                    break;
                }
            }
        } else {
            for (String type : types) {
                if (singleResource.path != null
                    && singleResource.path.toLowerCase().endsWith(type.toLowerCase())) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

}
