// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the express-ad part's
// resource lookup by name, the same lookup as the core's ResourceUtils.
package com.drarorex.expressad.foundation.utils;

import android.content.Context;

import com.drarorex.core.common.util.ResourceUtils;

public final class ResourceUtil {
    private ResourceUtil() {
    }

    public static int getResourceId(Context context, String name, String type) {
        return ResourceUtils.getResId(context, name, type);
    }
}
