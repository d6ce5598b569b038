// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the guard against an ad opening
// a URL without the user's touch. touchInterval: how long after a touch an open counts as the user's;
// mode 0 lets other opens through, any other mode stops them.
package com.drarorex.expressad.safety.click;

import com.drarorex.expressad.foundation.entity.DurationFormatter;

public final class ClickGuard {
    public static long touchInterval = 2000L;
    public static int mode;

    private ClickGuard() {
    }

    public static boolean shouldIntercept(DurationFormatter campaign) {
        return mode != 0;
    }
}
