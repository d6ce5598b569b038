/*
 * Exposes the native media library as static calls: the static block loads the library once, and
 * most methods pass their arguments straight to a native function and return its result. The one
 * method with its own logic is getMaxGPUTextureSize. It reads the OpenGL maximum texture size
 * under a class-wide lock and caches it in maxTextureSize. If the calling thread has no EGL
 * context, it creates a temporary one just for the query. The public string fields hold names,
 * such as the default SkyFrameDataDescriptor class name and the key for face data.
 */
package com.yy.skymedia;

import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yy.skymedia.glcore.core.EglCore;
import com.yy.skymedia.glcore.core.EglCoreFactory;

import java.nio.IntBuffer;

public final class SkyApi {
    static {
        //加载so
        NativeLibraryLoader.load();
    }

    /**
     * 获取错误字符串，了解详细错误信息
     */
    public static String stringFromError(int error) {
        return natvie_stringFromError(error);
    }

    /**
     *  运行ffmpeg命令
     */
    public static int runFFmpegCommand(@NonNull String command, @Nullable SkyFFmpegCommandCallback callback) {    
        // The callback may be null, as the annotation allows; the native return code is passed
        // back unchanged.
        return native_runFFmpegCommand(command,callback);
    }
    
    /**
     * IO context注册
     */
    public static void registerIOContext(String scheme, SkyIOContextClass ctx) {
        native_registerIOContext(scheme, ctx);
    }
    
    /**
     * 获取最后一个错误
     */
    public static int getLastError() {    
        return natvie_getLastError();
    }
    
    public static void setLastError(int error) {
        native_setLastError(error);
    }

    /**
     * 设置硬件解码器的最多个数
     */
    public static void setMaxNumberOfHardwareDecoder(int num) {
         natvie_setMaxNumberOfHardwareDecoder(num);
    }

    /**
     * 获取OpenGL的最大贴图大小
     */
    public static int getMaxGPUTextureSize() {
        // The lock makes the first caller do the query and fill maxTextureSize, so later callers
        // return the cached value without touching GL.
        synchronized (SkyApi.class) {
            if (maxTextureSize > 0)
                return maxTextureSize;

            // EGL14 needs API 17, so older devices get the 4096 fallback; nothing is cached here,
            // so each call on such a device takes this branch again.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return 4096;  //base value
            }

            // glGetIntegerv only works with a current context on this thread. The temporary
            // context is made current without a surface, queried, unbound and released, so the
            // caller's thread ends with no context, just as it started.
            if (EGL14.eglGetCurrentContext() == EGL14.EGL_NO_CONTEXT) {
                EglCore egl = EglCoreFactory.createEGL();
                egl.makeCurrent(EGL14.EGL_NO_SURFACE);
                maxTextureSize = getMaxGPUTextureSizeInternal();
                egl.makeUnCurrent();
                egl.release();

            } else {
                // A context is already current here, so the query runs on it and leaves it bound.
                maxTextureSize = getMaxGPUTextureSizeInternal();
            }
        }
        return maxTextureSize;
    }
    /**
     * Zero means not yet queried. Any positive value, including the 4096 fallback, is kept for the
     * rest of the process.
     */
    private static int maxTextureSize = 0;

    /**
     * Needs a current GL context on the calling thread. If the query leaves 0 in the buffer, 4096
     * is returned instead. For example, a driver reporting 8192 yields 8192, while a zero result
     * yields 4096, and getMaxGPUTextureSize then caches that 4096.
     */
    private static int getMaxGPUTextureSizeInternal() {
        IntBuffer buffer = IntBuffer.allocate(1);
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, buffer);
        if (buffer.get(0) == 0)
            return 4096; //base value

        return buffer.get(0);
    }


    public static String getSDKVersion() {
        return natvie_getSDKVersion();
    }

    /** Sets the path for the model for clothes analysis.
 */
    public static void setVenusClothesModelPaths(@NonNull String[] paths) {
        natvie_setVenusClothesModelPaths(paths);
    }

    /** Sets the path for the model for face analysis.
 */
    public static void setVenusFaceModelPaths(@NonNull String[] paths) {
        natvie_setVenusFaceModelPaths(paths);
    }

    /// Sets the path for the model for hair analysis.
    public static void setVenusHairModelPaths(@NonNull String[] paths) {
        natvie_setVenusHairModelPaths(paths);
    }

    /** Sets the path for the model for segmentation analysis.
 */
    public static void setVenusSegmentModelPaths(@NonNull String[] paths) {
        natvie_setVenusSegmentModelPaths(paths);
    }

    /** Sets the path for the model for sky analysis.
 */
    public static void setVenusSkyModelPaths(@NonNull String[] paths) {
        natvie_setVenusSkyModelPaths(paths);
    }

    /** Enables or disables debug mode.
 */
    public static void setDebugMode(boolean enable) {
        natvie_setDebugMode(enable);
    }

    /**
     * Native entry points. Each public wrapper above forwards its arguments to the matching one
     * without change.
     */
    private static native void natvie_setVenusClothesModelPaths(String[] paths);

    private static native void natvie_setVenusFaceModelPaths(String[] paths);

    private static native void natvie_setVenusHairModelPaths(String[] paths);

    private static native void natvie_setVenusSegmentModelPaths(String[] paths);

    private static native void natvie_setVenusSkyModelPaths(String[] paths);

    private static native void natvie_setDebugMode(boolean enable);

    private static native void natvie_setMaxNumberOfHardwareDecoder(int num);
    
    private static native String natvie_stringFromError(int error);
    
    private static native int native_runFFmpegCommand(String command,SkyFFmpegCommandCallback callback);
    
    private static native int natvie_getLastError();
    
    private static native void native_setLastError(int error);
    
    private static native void native_registerIOContext(String scheme,SkyIOContextClass ctx);

    private static native String natvie_getSDKVersion();

    /**
     * effect名称
     */
    public static String OrangeEffectClassName = "SkyOrangeEffect";

    /**
     * Default value of SkyFrameDataDescriptor.className.
     */
    public static String VenusFrameProcessorClassName = "VenusFrameProcessor";

    /**人脸识别数据透传取人脸数据的键值*/
    public static String VENUS_API = "venus";

    public static String OrangeTransitionClassName = "SkyOrangeTransition";

}
