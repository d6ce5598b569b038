package com.zalsaza.toolbox.gles.utils;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * A texture on the current GL context (2D, or external OES for a decoder's SurfaceTexture),
 * linear filtered and clamped to its edges; a 2D one may have an RGBA image of a size.
 */
public class GlTexture {
    private int textureId;
    private final int target;
    private int width;
    private int height;

    public GlTexture() {
        this(false);
    }

    public GlTexture(boolean oes) {
        target = oes ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(target, textureId);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(target, 0);
    }

    public GlTexture(int width, int height) {
        this(null, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
    }

    public GlTexture(ByteBuffer pixels, int width, int height, int format, int type) {
        this(false);
        upload(pixels, width, height, format, type);
    }

    /** Gives the texture an image of width x height in format (null: only its size). */
    public void upload(ByteBuffer pixels, int width, int height, int format, int type) {
        this.width = width;
        this.height = height;
        GLES20.glBindTexture(target, textureId);
        GLES20.glTexImage2D(target, 0, format, width, height, 0, format, type, pixels);
        GLES20.glBindTexture(target, 0);
    }

    public void bindTexture(int id) {
        GLES20.glBindTexture(target, id);
    }

    public int getTextureId() {
        return textureId;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void release() {
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
    }
}
