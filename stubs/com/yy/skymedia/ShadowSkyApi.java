package com.yy.skymedia;

import com.zalsaza.mediarecord.MediaBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the native side (skycore JNI) of SkyApi: settings kept in Java, ffmpeg commands
 * run by the FFmpeg stand-in of MediaBase.
 */
@Implements(SkyApi.class)
public class ShadowSkyApi {
    private static volatile int sLastError;
    static final Map<String, String[]> sModelPaths = new ConcurrentHashMap<>();
    static final Map<String, SkyIOContextClass> sIOContexts = new ConcurrentHashMap<>();

    @Implementation
    protected static void natvie_setVenusClothesModelPaths(String[] paths) {
        sModelPaths.put("clothes", paths);
    }

    @Implementation
    protected static void natvie_setVenusFaceModelPaths(String[] paths) {
        sModelPaths.put("face", paths);
    }

    @Implementation
    protected static void natvie_setVenusHairModelPaths(String[] paths) {
        sModelPaths.put("hair", paths);
    }

    @Implementation
    protected static void natvie_setVenusSegmentModelPaths(String[] paths) {
        sModelPaths.put("segment", paths);
    }

    @Implementation
    protected static void natvie_setVenusSkyModelPaths(String[] paths) {
        sModelPaths.put("sky", paths);
    }

    @Implementation
    protected static String natvie_stringFromError(int error) {
        switch (error) {
            case SkyErrorCode.Success: return "success";
            case SkyErrorCode.Cancel: return "cancelled";
            case SkyErrorCode.InvalidParam: return "invalid parameter";
            case SkyErrorCode.IOError: return "i/o error";
            default: return "error " + error;
        }
    }

    @Implementation
    protected static int native_runFFmpegCommand(String command, SkyFFmpegCommandCallback callback) {
        boolean done = new MediaBase().executeCmd(command);
        if (done && callback != null) {
            callback.onProgress(1.0);
        }
        sLastError = done ? SkyErrorCode.Success : SkyErrorCode.IOError;
        return sLastError;
    }

    @Implementation
    protected static int natvie_getLastError() {
        return sLastError;
    }

    @Implementation
    protected static void native_setLastError(int error) {
        sLastError = error;
    }

    @Implementation
    protected static void native_registerIOContext(String scheme, SkyIOContextClass ctx) {
        sIOContexts.put(scheme, ctx);
    }

    @Implementation
    protected static String natvie_getSDKVersion() {
        return "stand-in";
    }
}
