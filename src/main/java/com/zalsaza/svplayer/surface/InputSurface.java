package com.zalsaza.svplayer.surface;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.zalsaza.toolbox.gles.utils.GlTexture;

/** The Surface a decoder renders to, over a SurfaceTexture on an external OES texture. */
public class InputSurface {
    private GlTexture texture;
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    public void setup() {
        texture = new GlTexture(true);
        surfaceTexture = new SurfaceTexture(texture.getTextureId());
        surface = new Surface(surfaceTexture);
    }

    public int getTextureId() {
        return texture == null ? -1 : texture.getTextureId();
    }

    public Surface getSurface() {
        return surface;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void release() {
        if (surface != null) surface.release();
        if (surfaceTexture != null) surfaceTexture.release();
        if (texture != null) texture.release();
        surface = null;
        surfaceTexture = null;
        texture = null;
    }
}
