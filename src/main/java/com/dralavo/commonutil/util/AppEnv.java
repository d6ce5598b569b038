package com.dralavo.commonutil.util;

import tv.athena.util.RuntimeInfo;

/**
 * The app's build environment as the start-up set it in RuntimeInfo.
 */
public final class AppEnv {
    private AppEnv() {
    }

    public static boolean isDebug() {
        return RuntimeInfo.sIsDebuggable;
    }
}
