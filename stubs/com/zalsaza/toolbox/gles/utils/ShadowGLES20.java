package com.zalsaza.toolbox.gles.utils;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the GPU behind GLES20, which this host (Robolectric) lacks: it hands out texture,
 * framebuffer, shader and program names, reports shaders, programs and framebuffers as complete,
 * and keeps the RGBA image given to each 2D texture (glTexImage2D), so that glReadPixels through a
 * framebuffer reads the image of the texture attached to it. It draws nothing. Registered as a
 * Robolectric shadow (robolectric.properties).
 */
@Implements(GLES20.class)
public class ShadowGLES20 {
    private static int textures;
    private static int frameBuffers;
    private static int shaders;
    private static int programs;
    private static int boundTexture;
    private static int boundFrameBuffer;
    private static final Map<Integer, Integer> ATTACHED = new HashMap<>();
    private static final Map<Integer, Image> IMAGES = new HashMap<>();

    private static final class Image {
        final int width;
        final byte[] rgba;

        Image(int width, byte[] rgba) {
            this.width = width;
            this.rgba = rgba;
        }
    }

    @Resetter
    public static synchronized void reset() {
        ATTACHED.clear();
        IMAGES.clear();
        boundTexture = 0;
        boundFrameBuffer = 0;
    }

    @Implementation
    protected static synchronized void glGenTextures(int n, int[] ids, int offset) {
        for (int i = 0; i < n; i++) {
            ids[offset + i] = ++textures;
        }
    }

    @Implementation
    protected static synchronized void glGenFramebuffers(int n, int[] ids, int offset) {
        for (int i = 0; i < n; i++) {
            ids[offset + i] = ++frameBuffers;
        }
    }

    @Implementation
    protected static synchronized int glCreateShader(int type) {
        return ++shaders;
    }

    @Implementation
    protected static synchronized int glCreateProgram() {
        return ++programs;
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int name, int[] params, int offset) {
        params[offset] = 1;
    }

    @Implementation
    protected static void glGetProgramiv(int program, int name, int[] params, int offset) {
        params[offset] = 1;
    }

    @Implementation
    protected static int glCheckFramebufferStatus(int target) {
        return GLES20.GL_FRAMEBUFFER_COMPLETE;
    }

    @Implementation
    protected static synchronized void glBindTexture(int target, int texture) {
        boundTexture = texture;
    }

    @Implementation
    protected static synchronized void glTexImage2D(int target, int level, int internalFormat, int width, int height,
                                                    int border, int format, int type, Buffer pixels) {
        if (format != GLES20.GL_RGBA) {
            IMAGES.remove(boundTexture);
            return;
        }
        byte[] rgba = new byte[width * height * 4];
        if (pixels instanceof ByteBuffer) {
            ByteBuffer source = ((ByteBuffer) pixels).duplicate();
            source.get(rgba, 0, Math.min(rgba.length, source.remaining()));
        }
        IMAGES.put(boundTexture, new Image(width, rgba));
    }

    @Implementation
    protected static synchronized void glBindFramebuffer(int target, int frameBuffer) {
        boundFrameBuffer = frameBuffer;
    }

    @Implementation
    protected static synchronized void glFramebufferTexture2D(int target, int attachment, int textureTarget,
                                                              int texture, int level) {
        ATTACHED.put(boundFrameBuffer, texture);
    }

    @Implementation
    protected static synchronized void glReadPixels(int x, int y, int width, int height, int format, int type,
                                                    Buffer pixels) {
        Image image = IMAGES.get(ATTACHED.get(boundFrameBuffer));
        if (image == null || !(pixels instanceof ByteBuffer)) {
            return;
        }
        ByteBuffer out = ((ByteBuffer) pixels).duplicate();
        for (int row = y; row < y + height; row++) {
            int from = (row * image.width + x) * 4;
            if (from >= image.rgba.length || out.remaining() == 0) {
                break;
            }
            out.put(image.rgba, from, Math.min(Math.min(width * 4, image.rgba.length - from), out.remaining()));
        }
    }
}
