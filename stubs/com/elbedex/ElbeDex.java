package com.elbedex;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the ElbeDex native effect engine, which can't be had here. It keeps the engine's
 * book: contexts, filters and effects by handle (an effect only for a file that exists), their
 * parameters, lookup tables, animation times and message listeners (a message sent to an effect
 * is handed to its listener). It renders nothing: the textures that apply* is given are left as
 * they are, and no effect asks for frame data.
 */
public final class ElbeDex {
    private static final AtomicInteger HANDLES = new AtomicInteger();
    private static final Map<Integer, Handle> HANDLE_MAP = new HashMap<>();

    private static final class Handle {
        String source;
        String lookupTable;
        int animationMs;
        Map<String, OF_Param> params = new HashMap<>();
        Map<Integer, Float> paramfs = new HashMap<>();
        MessageCallbackListener listener;
        Map<Integer, Object> config = new HashMap<>();
    }

    private ElbeDex() {
    }

    public interface MessageCallbackListener {
        String onReceiveMessage(int what, String message);
    }

    public static class OF_Texture {
        public int format;
        public int width;
        public int height;
        public int target;
        public int textureID;
    }

    public static class OF_FaceFrameData {
        public float[] facePoints;
    }

    public static class OF_BodyFrameData {
        public float[] bodyPoints;
        public float[] bodyPointsScore;
    }

    public static class OF_GestureFrameData {
    }

    public static class OF_AudioFrameData {
        public float microphoneVolume;
    }

    public static class OF_SegmentFrameData {
        public OF_Texture hairTexture = new OF_Texture();
        public OF_Texture bodyTexture = new OF_Texture();
    }

    public static class OF_FrameData {
        public OF_FaceFrameData[] faceFrameDataArr = new OF_FaceFrameData[0];
        public OF_BodyFrameData[] bodyFrameDataArr;
        public OF_GestureFrameData[] gestureFrameDataArr;
        public OF_AudioFrameData audioFrameData;
        public OF_SegmentFrameData segmentFrameData;
    }

    public static class OF_EffectInfo {
        public int[] filterList = new int[0];
    }

    public abstract static class OF_Param {
        public abstract int getType();
    }

    public static class OF_Paramf extends OF_Param {
        public float val;
        public float minVal;
        public float maxVal = 1f;

        public int getType() {
            return 0;
        }
    }

    public static class OF_Parami extends OF_Param {
        public int val;

        public int getType() {
            return 1;
        }
    }

    public static class OF_ParamEnum extends OF_Param {
        public int val;

        public int getType() {
            return 3;
        }
    }

    public static class OF_ParamString extends OF_Param {
        public String val;

        public int getType() {
            return 7;
        }
    }

    private static synchronized int newHandle(String source) {
        Handle handle = new Handle();
        handle.source = source;
        int id = HANDLES.incrementAndGet();
        HANDLE_MAP.put(id, handle);
        return id;
    }

    private static synchronized Handle handle(int id) {
        return HANDLE_MAP.get(id);
    }

    public static int createContext() {
        return newHandle("context");
    }

    public static synchronized void destroyContext(int context) {
        HANDLE_MAP.remove(context);
    }

    public static int createFilter(int context, String name) {
        return newHandle(name);
    }

    public static synchronized void destroyFilter(int context, int id) {
        HANDLE_MAP.remove(id);
    }

    public static int createEffectFromFile(int context, String path, String resDir) {
        return path != null && new File(path).isFile() ? newHandle(path) : 0;
    }

    public static void updateEffectFromFile(int context, int id, String path, String resDir) {
        Handle handle = handle(id);
        if (handle != null) handle.source = path;
    }

    public static synchronized void destroyEffect(int context, int id) {
        HANDLE_MAP.remove(id);
    }

    public static void applyFilter(int context, int id, int inTexture, int inTarget, int outTexture, int outTarget,
                                   int x, int y, int width, int height, OF_FrameData frameData) {
    }

    public static void applyFrame(int context, int id, OF_Texture[] in, OF_Texture[] out) {
    }

    public static void prepareFrameData(int context, int width, int height, OF_FrameData frameData) {
    }

    public static void seekEffectAnimation(int context, int id, int ms) {
        Handle handle = handle(id);
        if (handle != null) handle.animationMs = ms;
    }

    public static void restartEffectAnimation(int context, int id) {
        seekEffectAnimation(context, id, 0);
    }

    public static void sendMessage(int context, int id, String message) {
        Handle handle = handle(id);
        if (handle != null && handle.listener != null) handle.listener.onReceiveMessage(0, message);
    }

    public static void setMessageCallbackListener(int context, int id, MessageCallbackListener listener) {
        Handle handle = handle(id);
        if (handle != null) handle.listener = listener;
    }

    public static void freeMessageCallbackListener(int context, int id) {
        setMessageCallbackListener(context, id, null);
    }

    /** 0 when the handle is known; its effect is one filter, itself. */
    public static int getEffectInfo(int context, int id, OF_EffectInfo info) {
        if (handle(id) == null) return -1;
        info.filterList = new int[]{id};
        return 0;
    }

    public static OF_Param getFilterParamData(int context, int id, String name) {
        Handle handle = handle(id);
        return handle == null ? null : handle.params.get(name);
    }

    public static void setFilterParamData(int context, int id, String name, OF_Param param) {
        Handle handle = handle(id);
        if (handle != null) handle.params.put(name, param);
    }

    public static void getFilterParamfData(int context, int id, int index, OF_Paramf out) {
        Handle handle = handle(id);
        Float value = handle == null ? null : handle.paramfs.get(index);
        out.val = value == null ? 0f : value;
        out.minVal = 0f;
        out.maxVal = 1f;
    }

    public static void setFilterParamf(int context, int id, int index, float value) {
        Handle handle = handle(id);
        if (handle != null) handle.paramfs.put(index, value);
    }

    public static void setLookupTable(int context, int id, String path) {
        Handle handle = handle(id);
        if (handle != null) handle.lookupTable = path;
    }

    public static int getRequiredFrameData(int context, int[] handles) {
        return 0;
    }

    public static void setConfigBool(int context, int key, boolean value) {
        Handle handle = handle(context);
        if (handle != null) handle.config.put(key, value);
    }

    public static void setConfigInt(int context, int key, int value) {
        Handle handle = handle(context);
        if (handle != null) handle.config.put(key, value);
    }

    public static void clearCachedResource(int context) {
    }
}
