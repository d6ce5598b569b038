package com.zalsaza.toolbox.gles.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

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

    /** The texture matrix of a draw that takes the texture as it is. */
    public static final float[] TEXTURE_COORDS = IDENTITY_MATRIX.clone();

    /** The full-frame quad as a triangle strip, x, y per vertex, and its texture coordinates. */
    public static final FloatBuffer VERTEX_BUFFER = createFloatBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    public static final FloatBuffer TEXTURE_BUFFER = createFloatBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

    public static FloatBuffer createFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).rewind();
        return buffer;
    }
}
