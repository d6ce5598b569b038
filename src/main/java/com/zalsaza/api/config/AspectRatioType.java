package com.zalsaza.api.config;

/**
 * The shape a taken picture is cropped to (width:height in landscape, the inverse in portrait).
 */
public enum AspectRatioType {
    ASPECT_RATIO_1_1,
    ASPECT_RATIO_4_3,
    ASPECT_RATIO_16_9
}
