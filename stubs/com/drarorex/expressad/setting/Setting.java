// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the SDK's settings for showing a
// campaign: how long (s) a received campaign stays valid, and how long (s) it may be displayed.
package com.drarorex.expressad.setting;

public class Setting {
    private final long validDuration = 3600L;
    private final long displayDuration = 3600L;

    public long getValidDuration() {
        return validDuration;
    }

    public long getDisplayDuration() {
        return displayDuration;
    }
}
