// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): its view helper, telling the
// screen's orientation (Configuration.ORIENTATION_*).
package com.drarorex.core.common.util;

import android.content.Context;

public final class ViewHelper {
    private ViewHelper() {
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
