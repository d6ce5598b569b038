/*
 * Checks a picked resource by media type, using the type codes noted in the code below. A video
 * shorter than durationLimit is refused first; otherwise its suffix is checked against types by
 * checkVideoTypes. An image ending in gif or bmp is refused unless bit 4 is set in flags.
 * Resources of any other type always pass. Each refusal shows a toast and returns false.
 */
package com.yy.bimodule.resourceselector.resource.filter;

import android.content.Context;
import android.widget.Toast;

import com.yy.bimodule.resourceselector.R;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.util.Arrays;
import java.util.List;

import format.DurationFormatter;

import compat.VersionCheck;

public class MediaPickerSelectableFilter extends SelectableFilter {

    public long durationLimit;

    public String[] types;

    public int flags;

    public MediaPickerSelectableFilter(long durationLimit, String[] types, int flags) {
        this.durationLimit = durationLimit;
        this.types = types;
        this.flags = flags;
    }

    @Override
    public boolean check(Context context, List<LocalResource> selectedFiles,
        LocalResource singleResource) {
        // type 2: video
        if (singleResource.type == 2) {
            // durationLimit here is a lower bound: with a limit of 3000, a 2500 ms video is
            // refused and a 3000 ms one goes on to the type check.
            if (singleResource.durationMs < durationLimit) {
                Toast.makeText(context,
                    context.getString(R.string.rs_app_video_duration_limit_tips)
                        + DurationFormatter.formatDurationText(context, durationLimit), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // type 1: image
        if (singleResource.type == 2) {
            // Reached only after the duration check passed. The result of the type check becomes
            // the result of check.
            return checkVideoTypes(context, singleResource);
        } else if (singleResource.type == 1) {
            // flag bit 4 lifts the gif and bmp restriction
            if ((flags & 4) == 0) {
                // The suffix test is case-insensitive, so "a.GIF" is refused too. The messages
                // here are fixed strings, not resources.
                if (singleResource.path != null && singleResource.path.toLowerCase().endsWith("gif")) {
                    Toast.makeText(context, "gif is unsupported ", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (singleResource.path != null && singleResource.path.toLowerCase().endsWith("bmp")) {
                    Toast.makeText(context, "bmp is unsupported", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The suffix list is enforced only when VersionCheck.isTypeCheckEnabled returns true and types
     * is non-null. Otherwise every video passes. A null path never matches, so it is refused when
     * the check is on.
     */
    public final boolean checkVideoTypes(Context context, LocalResource singleResource) {
        if (VersionCheck.isTypeCheckEnabled()) {
            if (types != null) {
                boolean contains = false;
                for (String type : types) {
                    if (singleResource.path != null &&
                        singleResource.path.toLowerCase().endsWith(type.toLowerCase())) {
                        contains = true;
                        break;
                    }
                }

                if (!contains) {
                    Toast.makeText(context,
                        context.getString(R.string.rs_app_video_only_support_type) + Arrays.toString(types),
                        Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        return true;
    }
}
