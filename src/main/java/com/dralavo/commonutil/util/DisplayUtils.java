package com.dralavo.commonutil.util;

import android.util.DisplayMetrics;

import com.dralavo.commonutil.system.RuntimeContext;

/**
 * Screen size and dp conversion from the application's display metrics.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    private static DisplayMetrics metrics() {
        return RuntimeContext.getContext().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** Rounded to the nearest pixel. */
    public static int dipToPixels(float dip) {
        return Math.round(dip * metrics().density);
    }
}
