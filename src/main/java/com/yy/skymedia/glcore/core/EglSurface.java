package com.yy.skymedia.glcore.core;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * One EGL surface (window or pbuffer) of an EglCore.
 */
public class EglSurface {
    protected EglCore mEglCore;
    private EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;
    private int mWidth = -1;
    private int mHeight = -1;

    public EglSurface(EglCore eglCore) {
        mEglCore = eglCore;
    }

    public void attachSurface(Object surface) {
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        mEGLSurface = mEglCore.createWindowSurfaceInner(surface);
    }

    public void initOffscreen(int width, int height) {
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        mEGLSurface = mEglCore.createOffscreenSurfaceInner(width, height);
        mWidth = width;
        mHeight = height;
    }

    public boolean isActive() {
        return mEGLSurface != EGL14.EGL_NO_SURFACE;
    }

    public EGLSurface getEGLSurface() {
        return mEGLSurface;
    }

    public int getWidth() {
        return mWidth < 0 ? mEglCore.querySurface(this, EGL14.EGL_WIDTH) : mWidth;
    }

    public int getHeight() {
        return mHeight < 0 ? mEglCore.querySurface(this, EGL14.EGL_HEIGHT) : mHeight;
    }

    public void releaseSurface() {
        mEglCore.releaseSurfaceInner(mEGLSurface);
        mEGLSurface = EGL14.EGL_NO_SURFACE;
        mWidth = mHeight = -1;
    }

    public void makeCurrent() {
        mEglCore.makeCurrent(mEGLSurface);
    }

    public void makeNoSurface() {
        mEglCore.makeNoSurface();
    }

    public boolean swapBuffers() {
        return mEglCore.swapBuffers(this);
    }

    public void setPosition(long nsecs) {
        mEglCore.setPresentationTime(this, nsecs);
    }
}
