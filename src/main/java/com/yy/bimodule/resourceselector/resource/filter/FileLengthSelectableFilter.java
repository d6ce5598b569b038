/*
 * Decides whether a resource may be selected by its fileLength, returning the result of
 * isWithinLength and showing a toast with the formatted lengthLimit when it fails. The
 * selectedFiles list is ignored, so each file is judged on its own size.
 */
package com.yy.bimodule.resourceselector.resource.filter;

import android.content.Context;
import android.widget.Toast;

import com.yy.bimodule.resourceselector.R;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.util.List;

import format.DurationFormatter;

public final class FileLengthSelectableFilter extends SelectableFilter {
    public long lengthLimit;
    // 1: up to the limit, any other value: above the limit
    public int mode;

    @Override
    public boolean check(Context context, List<LocalResource> selectedFiles,
                         LocalResource singleResource) {

        if (isWithinLength(singleResource)) {
            return true;
        } else {
            if (mode == 1) {
                Toast.makeText(
                        context, context.getString(R.string.rs_select_max_limit)
                                + DurationFormatter.formatFileSize(lengthLimit), Toast.LENGTH_SHORT)
                        .show();
            } else if (mode == 2) {
                Toast.makeText(
                        context, context.getString(R.string.rs_select_min_limit)
                                + DurationFormatter.formatFileSize(lengthLimit), Toast.LENGTH_SHORT)
                        .show();
            }
            return false;
        }
    }

    /**
     * mode 1 passes lengths up to lengthLimit inclusive, and any other mode passes only lengths
     * strictly above it. Example: with a limit of 1048576, a file of exactly that length passes in
     * mode 1 only.
     */
    public boolean isWithinLength(LocalResource localResource) {
        boolean result;
        if (mode == 1) {
            result = localResource.fileLength <= lengthLimit;
        } else {
            result = localResource.fileLength > lengthLimit;
        }
        return result;
    }
}
