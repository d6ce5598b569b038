package com.yy.skymedia.glcore;

import android.view.Surface;

import com.yy.skymedia.glcore.core.EglCore;
import com.yy.skymedia.glcore.core.EglSurface;

/**
 * The EGL window surface of a Surface or SurfaceTexture.
 */
public class WindowSurface extends EglSurface {
    private Object mSurface;

    public WindowSurface(Object surface, EglCore eglCore) {
        super(eglCore);
        mSurface = surface;
        if (surface != null) {
            attachSurface(surface);
        }
    }

    /** Drops the EGL surface; releaseSurface also releases a Surface it was made from. */
    public void releaseEglSurface(boolean releaseSurface) {
        releaseSurface();
        if (releaseSurface && mSurface instanceof Surface) {
            ((Surface) mSurface).release();
        }
        mSurface = null;
    }

    /** Makes a new EGL surface for surface, dropping the old one first. */
    public void reCreate(Object surface) {
        releaseSurface();
        mSurface = surface;
        attachSurface(surface);
        makeCurrent();
    }
}
