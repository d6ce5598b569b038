// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): its runtime flags.
package com.drarorex.expressad.foundation.state;

public final class RuntimeFlags {
    /** Set when the SDK's full-screen pages must not hide the system bars. */
    public static boolean immersiveDisabled;

    private RuntimeFlags() {
    }
}
