// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): its resource helper, which
// finds the SDK's resources by name in the host app's package, converts dp to pixels and tells the
// screen's orientation.
package com.drarorex.core.common.util;

import android.content.Context;
import android.content.res.Configuration;

public final class ResourceUtils {
    private ResourceUtils() {
    }

    /** The id of resource {@code name} of {@code type} ("layout", "id", "string", ...), 0 if none. */
    public static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
