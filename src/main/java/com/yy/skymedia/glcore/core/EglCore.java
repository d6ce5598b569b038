/*
 * Owns one EGL display, config and context, and lets callers bind, swap, timestamp, query and
 * destroy the surfaces made from them. The constructor gets and initializes the default display.
 * It tries a GLES3 context when FLAG_TRY_GLES3 is set and falls back to GLES2, optionally sharing
 * with a given context. Pbuffer and window surfaces are built from the stored display and config.
 * The public methods taking an EglSurface wrapper unwrap it with getEGLSurface and delegate to the
 * matching *Inner method. release() tears everything down, and finalize() calls it when a display
 * is still held.
 */
package com.yy.skymedia.glcore.core;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.yy.skymedia.SkyLog;

/**
 * Core EGL state (display, context, config).
 * <p>
 * The EGLContext must only be attached to one thread at a time.  This class is not thread-safe.
 */
@TargetApi(17)
public final class EglCore {
    private static final String TAG = EglCore.class.getSimpleName();

    /**
     * Attribute key that getConfig writes into the trailing placeholder pair of its attribute
     * list, only when FLAG_RECORDABLE is set.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    /**
     * EGL_NO_DISPLAY marks "not initialized or already released". makeCurrent, swapBuffersInner,
     * releaseSurfaceInner, release and finalize all test for it.
     */
    private EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEGLContext = EGL14.EGL_NO_CONTEXT;
    private EGLConfig mEGLConfig = null;
    /**
     * Set to 3 or 2 by the constructor; release() resets the other three fields but leaves this
     * one as it is.
     */
    private int mGlVersion = -1;

    // extra config params
    public static final int FLAG_RECORDABLE = 0x01;
    /**
     * Flags are bit values that can be combined with OR; for example FLAG_RECORDABLE |
     * FLAG_TRY_GLES3 = 0x03 asks for a recordable config and a GLES3 attempt.
     */
    public static final int FLAG_TRY_GLES3 = 0x02;

    /**
     * Passes no shared context and flags 0, so only a GLES2 context is created and the config is
     * not marked recordable.
     */
    public EglCore() {
        this(null, 0);
    }

    /**
     * Checks for EGL errors.
     */
    private void checkEglError(String msg) {
        // eglGetError returns the last error and resets it. After this call a later eglGetError no
        // longer sees it, and this method only logs, so the caller carries on.
        int error;
        if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            SkyLog.error(TAG, msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Formats the error in decimal, unlike checkEglError's hex; for example ("x", 12) gives "x
     * failed, error:12".
     */
    private static String formatEglError(String msg, int error) {
        return msg + " failed, error:" + error;
    }

    private EGLConfig getConfig(int flags, int version) {
        // The ES2 bit is always requested; version 3 adds the ES3 bit, so a GLES3 config must also
        // support GLES2.
        int renderableType = EGL14.EGL_OPENGL_ES2_BIT;
        if (version >= 3) {
            renderableType |= EGLExt.EGL_OPENGL_ES3_BIT_KHR;
        }

        // RGBA8888; the recordable slot is only filled in when FLAG_RECORDABLE is set.
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, renderableType,
                EGL14.EGL_NONE, 0,      // placeholder for recordable [@-3]
                EGL14.EGL_NONE
        };

        // The list has 13 entries, and length-3 and length-2 are indices 10 and 11, the
        // placeholder pair. Without the flag, the EGL_NONE at index 10 ends the list there.
        if ((flags & FLAG_RECORDABLE) != 0) {
            attribList[attribList.length - 3] = EGL_RECORDABLE_ANDROID;
            attribList[attribList.length - 2] = 1;
        }
        // Only one matching config is asked for. If none match, eglChooseConfig can still succeed
        // with numConfigs 0, leaving configs[0] null, so null is returned in that case too.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(mEGLDisplay, attribList, 0, configs, 0, configs.length,
                numConfigs, 0)) {
            SkyLog.error(TAG, "unable to find RGB8888 / " + version + " EGLConfig");
            return null;
        }
        return configs[0];
    }

    /**
     * Compares the context and the draw surface with what is current on the calling thread; the
     * read surface is not checked.
     */
    private boolean isCurrentInner(EGLSurface drawSurface) {
        boolean ret = mEGLContext.equals(EGL14.eglGetCurrentContext()) &&
                drawSurface.equals(EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW));
        return ret;
    }

    private void throwEglException(String function) {
        throwEglException(function, EGL14.eglGetError());
    }

    public EGLSurface createOffscreenSurfaceInner(int width, int height) {
        int[] surfaceAttribs = {
                EGL14.EGL_WIDTH, width,
                EGL14.EGL_HEIGHT, height,
                EGL14.EGL_NONE
        };
        // Uses the config chosen by the constructor, so the pbuffer matches the context's colour
        // and renderable type; width and height are in pixels.
        EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig,
                surfaceAttribs, 0);
        checkEglError("eglCreatePbufferSurface");
        if (eglSurface == null) {
            // Only logs, so a null surface is still returned to the caller.
            throwEglException("surface was null");
        }
        return eglSurface;
    }

    public EglSurface createSurfaceBase() {
        return new EglSurface(this);
    }

    /**
     * Creates an EGL surface associated with a Surface or SurfaceTexture.
     */
    public EGLSurface createWindowSurfaceInner(Object surface) {
        // Any other type is only logged; the call below is still made, and an
        // IllegalArgumentException it raises is caught.
        if (!(surface instanceof Surface) && !(surface instanceof SurfaceTexture)) {
            throwEglException("invalid surface: " + surface);
        }
        // Create a window surface, and attach it to the Surface we received.
        int[] surfaceAttribs = {
                EGL14.EGL_NONE
        };
        // Starts as EGL_NO_SURFACE so that, if the catch path runs, the check below still sees
        // that no surface was created.
        EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
        try {
            eglSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, surface,
                    surfaceAttribs, 0);
        } catch (IllegalArgumentException iae) {
            SkyLog.error(TAG, "eglCreateWindowSurface" + iae.toString());
        }
        checkEglError("eglCreateWindowSurface");
        // Failure is detected by comparing with EGL_NO_SURFACE here, whereas the pbuffer path
        // checks for null.
        if (eglSurface == EGL14.EGL_NO_SURFACE) {
            throwEglException("surface was null");
        }
        return eglSurface;
    }

    @Override
    public void finalize() throws Throwable {
        try {
            // A display still set means release() was never called, so it runs here on the
            // finalizer thread; super.finalize() runs in finally even if release throws.
            if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
                // Not released explicitly; warn and release here.
                SkyLog.warn(TAG, "EglCore was not explicitly released -- state may be leaked");
                release();
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Returns the EGL context.
     */
    public EGLContext getEglContext() {
        // Can be passed to another EglCore's constructor so that both contexts share GL objects.
        return mEGLContext;
    }

    /**
     * Returns the GLES version this context is configured for (2 or 3, -1 if none).
     */
    public int getGlVersion() {
        return mGlVersion;
    }

    /**
     * A null wrapper gives false; otherwise the wrapped EGLSurface is checked against the current
     * context and draw surface.
     */
    public boolean isCurrent(EglSurface drawSurface) {
        if (drawSurface != null) {
            return isCurrentInner(((EglSurface) drawSurface).getEGLSurface());
        } else if (drawSurface != null) {
            throwEglException("EGL version error, surface is not opengl.EGLSurface");
        }
        return false;
    }

    /**
     * Makes our EGL context and surface current.
     */
    public void makeCurrent(EGLSurface drawSurface) {
        // A null surface becomes EGL_NO_SURFACE, so the context is bound with no surface, which
        // makeCurrentInner would instead reject.
        if (drawSurface == null) {
            drawSurface = EGL14.EGL_NO_SURFACE;
        }
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY || mEGLContext == EGL14.EGL_NO_CONTEXT) {
            SkyLog.error(TAG, "no display or context");
            return;
        }
        // The same surface serves as both draw and read target.
        if (!EGL14.eglMakeCurrent(mEGLDisplay, drawSurface, drawSurface, mEGLContext)) {
            throwEglException("eglMakeCurrent failed");
        }
    }

    /**
     * Makes our EGL context and surface current.
     */
    public void makeCurrentInner(EGLSurface drawSurface) {
        // Refuses EGL_NO_SURFACE and a missing context by logging and returning, leaving the
        // current binding unchanged.
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
            // called makeCurrent() before create?
            SkyLog.error(TAG, "makeCurrent w/o display");
            return;
        }
        if (drawSurface == EGL14.EGL_NO_SURFACE || mEGLContext == EGL14.EGL_NO_CONTEXT) {
            SkyLog.error(TAG, "makeCurrent error no_surface and haveContext");
            return;
        }
        if (!EGL14.eglMakeCurrent(mEGLDisplay, drawSurface, drawSurface, mEGLContext)) {
            throwEglException("eglMakeCurrent failed");
        }
    }

    /**
     * Keeps our context current but detaches any surface.
     */
    public void makeNoSurface() {
        // Keeps the context bound on this thread but detaches the surfaces; unlike makeCurrent
        // there is no display check first.
        if (!EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                mEGLContext)) {
            throwEglException("eglMakeCurrent failed");
        }
    }

    public void makeUnCurrent() {
        // Detaches both the context and the surfaces from the calling thread, which lets another
        // thread make this context current afterwards.
        if (!EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                EGL14.EGL_NO_CONTEXT)) {
            throwEglException("eglMakeCurrent failed");
        }
    }

    /**
     * Queries a surface's attribute value.
     */
    public int querySurface(EglSurface eglSurface, int what) {
        // A null wrapper returns -1, a value that a failed EGL query does not produce.
        if (eglSurface != null) {
            return querySurfaceInner(eglSurface.getEGLSurface(), what);
        } else if (eglSurface != null) {
            throwEglException("EGL version error, surface is not opengl.EGLSurface");
        }
        return -1;
    }

    /**
     * Queries a surface's attribute value.
     */
    public int querySurfaceInner(EGLSurface eglSurface, int what) {
        int[] value = new int[1];
        // The boolean result is only logged; on failure value[0] keeps its initial 0. For example,
        // querying EGL_WIDTH on a 640-pixel-wide pbuffer returns 640.
        boolean result = EGL14.eglQuerySurface(mEGLDisplay, eglSurface, what, value, 0);
        SkyLog.info(this, "[Encoder] [double-check] query surface result:" + result);
        return value[0];
    }

    /**
     * Discards all resources held by this class, notably the EGL context.
     */
    public void release() {
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
            // The order matters: the context is unbound first so it can be destroyed, and then the
            // display is terminated.
            EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
            EGL14.eglTerminate(mEGLDisplay);
        }
        // The fields are reset even when nothing was held, so a second release() or a later
        // finalize() does nothing.
        mEGLDisplay = EGL14.EGL_NO_DISPLAY;
        mEGLContext = EGL14.EGL_NO_CONTEXT;
        mEGLConfig = null;
    }

    /**
     * Releases an EGL surface.
     */
    public void releaseSurfaceInner(EGLSurface eglSurface) {
        // Without a display there is nothing to destroy surfaces against, so the call is skipped.
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
            // not created display, maybe called release before create surface
            SkyLog.info(TAG, "releaseSurface w/o display");
            return;
        }
        try {
            // Exceptions are caught and logged, so releasing a surface never propagates an error
            // to the caller.
            boolean ret = EGL14.eglDestroySurface(mEGLDisplay, eglSurface);
            SkyLog.info(this, "[GlUtil] releaseSurface success? " + ret);
        } catch (Exception e) {
            SkyLog.error(TAG, "eglDestroySurface exception:" + e.getMessage());
        }
    }

    /**
     * Sends the presentation time stamp to EGL.  Time is expressed in nanoseconds.
     */
    public void setPresentationTime(EglSurface eglSurface, long nsecs) {
        // A null wrapper is ignored and no timestamp is sent.
        if (eglSurface != null) {
            setPresentationTimeInner(((EglSurface)eglSurface).getEGLSurface(), nsecs);
        } else if (eglSurface != null) {
            throwEglException("EGL version error, drawSurface is not getInstance of EglSurfaceBase");
        }
    }

    /**
     * Sends the presentation time stamp to EGL.  Time is expressed in nanoseconds.
     */
    @TargetApi(18)
    public void setPresentationTimeInner(EGLSurface eglSurface, long nsecs) {
        // The timestamp is in nanoseconds and applies to the next swap of this surface; the
        // boolean result is ignored.
        EGLExt.eglPresentationTimeANDROID(mEGLDisplay, eglSurface, nsecs);
    }

    /**
     * Calls eglSwapBuffers.  Use this to "publish" the current frame.
     *
     * @return false on failure
     */
    public boolean swapBuffers(EglSurface eglSurface) {
        // A null wrapper is logged through throwEglException and false is returned.
        if (eglSurface != null) {
            return swapBuffersInner(((EglSurface) eglSurface).getEGLSurface());
        } else {
            throwEglException("EGL version error, drawSurface is not getInstance of EglSurfaceBase");
        }
        return false;
    }

    /**
     * Calls eglSwapBuffers.  Use this to "publish" the current frame.
     *
     * @return false on failure
     */
    public boolean swapBuffersInner(EGLSurface eglSurface) {
        // Returns false once the core is released, so callers can treat a released core like a
        // failed swap.
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
            // not created display
            SkyLog.info(TAG, "releaseSurface w/o display");
            return false;
        }
        return EGL14.eglSwapBuffers(mEGLDisplay, eglSurface);
    }

    public EglCore(EGLContext eglContext, int flags) {
        if (!(eglContext instanceof EGLContext) && eglContext != null) {
            throwEglException("shared context is not valid");
        }
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
            throwEglException("EGL already set up");
        }
        SkyLog.info(TAG, "egl core flags:" + flags);
        // shared context (may be EGL_NO_CONTEXT)
        eglContext = (eglContext == null ? EGL14.EGL_NO_CONTEXT : eglContext);

        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
            throwEglException("unable to get EGL14 display");
        }
        // eglInitialize writes the major version into index 0 and the minor into index 1.
        int[] version = new int[2];
        if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
            // Resetting to EGL_NO_DISPLAY keeps release() and finalize() from terminating a
            // display that never initialized; execution continues because throwEglException only
            // logs.
            mEGLDisplay = EGL14.EGL_NO_DISPLAY;
            throwEglException("unable to initialize EGL14");
        }

        // Try to get a GLES3 context, if requested.
        if ((flags & FLAG_TRY_GLES3) != 0) {
            EGLConfig config3 = getConfig(flags, 3);
            if (config3 != null) {
                EGLContext context3 = EGL14.eglCreateContext(mEGLDisplay, config3, eglContext,
                        new int[]{
                                EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
                                EGL14.EGL_NONE
                        }, 0);
                // Success is judged from eglGetError. On failure mEGLContext stays EGL_NO_CONTEXT,
                // which sends control into the GLES2 fallback below.
                if (EGL14.eglGetError() == EGL14.EGL_SUCCESS) {
                    mEGLConfig = config3;
                    mEGLContext = context3;
                    mGlVersion = 3;
                }
            }
        }
        if (mEGLContext == EGL14.EGL_NO_CONTEXT) {  // GLES 2 only, or GLES 3 attempt failed
            EGLConfig config = getConfig(flags, 2);
            if (config == null) {
                throwEglException("Unable to find a suitable EGLConfig");
            }
            EGLContext context = EGL14.eglCreateContext(mEGLDisplay, config, eglContext,
                    new int[]{
                            EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                            EGL14.EGL_NONE
                    }, 0);
            // The error is only logged, and the returned context and config are stored as they
            // are, with version 2.
            checkEglError("eglCreateContext");
            mEGLConfig = config;
            mEGLContext = context;
            mGlVersion = 2;
        }
        // Confirm with query.
        int[] values = new int[1];
        // Reads back the client version actually granted to the context, for the log only.
        EGL14.eglQueryContext(mEGLDisplay, mEGLContext, EGL14.EGL_CONTEXT_CLIENT_VERSION,
                values, 0);
        SkyLog.info(TAG, "EGLContext created, client version " + values[0]);
    }

    /**
     * Logs the formatted message with the calling thread's id and returns; no exception is thrown,
     * so each caller continues to its next statement.
     */
    private static void throwEglException(String function, int error) {
        String message = formatEglError(function, error);
        SkyLog.error(TAG, "throwEglException tid=" + Thread.currentThread().getId() + " " + message);
    }

    /**
     * Makes our EGL context and surface current using the specified surface.
     * Does nothing when the surface is null.
     */
    public void makeCurrent(EglSurface drawSurface) {
        // A null wrapper leaves the current binding untouched.
        if (drawSurface == null) {
            return;
        }
        makeCurrentInner(drawSurface.getEGLSurface());
    }

    /**
     * Two-surface form: drawing goes to drawSurface while reads such as glReadPixels come from
     * readSurface.
     */
    private void makeCurrentInner(EGLSurface drawSurface, EGLSurface readSurface) {
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
            // called makeCurrent() before create?
            SkyLog.error(TAG, "makeCurrent w/o display");
            return;
        }
        // Both surfaces and the context must be set; otherwise the method logs and leaves the
        // current binding unchanged.
        if (drawSurface == EGL14.EGL_NO_SURFACE || readSurface == EGL14.EGL_NO_SURFACE
                || mEGLContext == EGL14.EGL_NO_CONTEXT) {
            SkyLog.error(TAG, "makeCurrent error no_surface and haveContext");
            return;
        }
        if (!EGL14.eglMakeCurrent(mEGLDisplay, drawSurface, readSurface, mEGLContext)) {
            throwEglException("eglMakeCurrent(draw,read) failed");
        }
    }

    /**
     * Unwraps each wrapper and leaves the validation and the eglMakeCurrent call to the private
     * two-surface makeCurrentInner.
     */
    public void makeCurrent(EglSurface drawSurface, EglSurface readSurface) {
        EGLSurface drawSurfaceInner = null;
        EGLSurface readSurfaceInner = null;
        if (drawSurface != null) {
            drawSurfaceInner = ((EglSurface) drawSurface).getEGLSurface();
        } else if (drawSurface != null) {
            throwEglException("EGL version error,  drawSurface is not getInstance of  EglSurfaceBase");
            return;
        }

        if (readSurface != null) {
            readSurfaceInner = ((EglSurface) readSurface).getEGLSurface();
        } else if (readSurface != null) {
            throwEglException("EGL version error,  readSurface is not getInstance of  EglSurfaceBase");
            return;
        }

        makeCurrentInner(drawSurfaceInner, readSurfaceInner);
    }
}
