// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the settings of an ad's view.
package com.drarorex.core.common.entity;

public class AdViewSetting {
    /** Whether the ad's video starts muted. */
    public boolean videoMute;
}
