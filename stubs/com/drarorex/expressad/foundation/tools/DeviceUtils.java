// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the screen's size in dp, as
// MRAID reports it to an ad.
package com.drarorex.expressad.foundation.tools;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.HashMap;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static float getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }

    public static float getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels / metrics.density;
    }

    /** The largest size an expanded ad may take, in dp: "width" and "height". */
    public static HashMap<String, Integer> getMaxSize(Context context) {
        HashMap<String, Integer> size = new HashMap<>();
        size.put("width", (int) getScreenWidth(context));
        size.put("height", (int) getScreenHeight(context));
        return size;
    }
}
