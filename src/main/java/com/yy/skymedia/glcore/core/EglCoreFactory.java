package com.yy.skymedia.glcore.core;

import android.opengl.EGLContext;

public final class EglCoreFactory {
    private EglCoreFactory() {
    }

    /** A context of its own, GLES3 when the device has it. */
    public static EglCore createEGL() {
        return new EglCore(null, EglCore.FLAG_TRY_GLES3);
    }

    public static EglCore createDefault() {
        return new EglCore();
    }

    /** A context that shares its objects with sharedContext (an EGLContext or null). */
    public static EglCore createShared(Object sharedContext, int flags) {
        return new EglCore((EGLContext) sharedContext, flags);
    }
}
