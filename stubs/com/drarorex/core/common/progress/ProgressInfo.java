// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the accelerated play progress
// of one offer's video.
package com.drarorex.core.common.progress;

public class ProgressInfo {
    private final long acceleratedDuration;
    private final long acceleratedVideoLength;

    public ProgressInfo(long acceleratedDuration, long acceleratedVideoLength) {
        this.acceleratedDuration = acceleratedDuration;
        this.acceleratedVideoLength = acceleratedVideoLength;
    }

    public long getAcceleratedDuration() {
        return acceleratedDuration;
    }

    public long getAcceleratedVideoLength() {
        return acceleratedVideoLength;
    }
}
