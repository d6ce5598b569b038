package com.zalsaza.toolbox.gles.utils;

/**
 * The identity matrix, and the vertex data of the full-frame quad as a triangle strip: x, y, s, t per vertex (left-down,
 * right-down, left-top, right-top); the flipped one has its texture upside down.
 */
public final class GLUtils {
    private GLUtils() {
    }

    public static final float[] IDENTITY_MATRIX = {
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f,
    };

    public static final float[] FULL_RECTANGLE_VERTICES = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    public static final float[] FULL_RECTANGLE_FLIPPED_VERTICES = {
            -1f, -1f, 0f, 1f,
            1f, -1f, 1f, 1f,
            -1f, 1f, 0f, 0f,
            1f, 1f, 1f, 0f,
    };
}
