/*
 * Caps the combined fileLength of the selection including the candidate, and shows a toast with
 * the formatted totalLimit when the cap would be exceeded.
 */
package com.yy.bimodule.resourceselector.resource.filter;

import android.content.Context;
import android.widget.Toast;

import com.yy.bimodule.resourceselector.R;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.util.List;

import format.DurationFormatter;

public final class TotalFileLengthSelectableFilter extends SelectableFilter {

    public long totalLimit;

    @Override
    public boolean check(Context context, List<LocalResource> selectedFiles,
        LocalResource singleResource) {

        boolean withinLimit;
        // A null or empty selection falls back to comparing the candidate alone, giving the same
        // result as summing a list of zero files.
        if (selectedFiles != null && selectedFiles.size() > 0) {
            long totalLength = singleResource.fileLength;
            for (LocalResource localResource : selectedFiles) {
                totalLength += localResource.fileLength;
            }
            // The total may equal the limit. With files of 3 MB and 4 MB already chosen, a 2 MB
            // candidate gives 9 MB and is refused under an 8 MB limit.
            withinLimit = totalLength <= totalLimit;
        } else {
            withinLimit = singleResource.fileLength <= totalLimit;
        }
        if (withinLimit) {
            return true;
        } else {
            Toast.makeText(
                context, context.getString(R.string.rs_select_file_size_limit_tips)
                    + DurationFormatter.formatFileSize(totalLimit), Toast.LENGTH_SHORT)
                .show();
            return false;
        }
    }
}
