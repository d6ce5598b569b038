package com.zalsaza.toolbox.video;

/**
 * How a video is fitted into a target of another shape.
 */
public final class VideoModeUtils {
    private VideoModeUtils() {
    }

    public enum VideoMode {
        /** Stretched to the target. */
        ScacleToFill,
        /** Scaled, keeping its shape, to cover the target; the overflow is cut. */
        AspectFill
    }
}
