// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): its switches.
package com.drarorex.expressad.foundation.common;

public final class CommonConst {
    /** Whether the SDK may read the network state. */
    public static boolean allowNetworkState = true;

    private CommonConst() {
    }
}
