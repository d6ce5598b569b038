package com.dralavo.commonutil.rom;

import com.gyf.immersionbar.OSUtils;

/**
 * Facts about the phone maker's system build that the screens adapt to.
 */
public final class RomUtils {
    private RomUtils() {
    }

    /** EMUI 3.x cannot draw content behind a transparent status bar. */
    public static boolean isTransparentStatusBarUnsupported() {
        return OSUtils.isEMUI3_x();
    }
}
