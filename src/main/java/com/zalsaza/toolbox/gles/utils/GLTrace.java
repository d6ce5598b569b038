package com.zalsaza.toolbox.gles.utils;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Trace marks of the GL and export steps, and the GL error check after a GL call.
 */
public final class GLTrace {
    private static final String TAG = "GLTrace";

    private GLTrace() {
    }

    public static void trace(String mark) {
        Log.d(TAG, mark);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    /** Logs and returns the first GL error pending after op (GL_NO_ERROR when none). */
    public static int checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
        return error;
    }
}
