package com.elbedex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the ElbeDex native effect engine, which can't be had here. It keeps the engine's
 * book: contexts, filters and effects by handle (an effect only for a file that exists), their
 * parameters, lookup tables, animation times and message listeners (a message sent to an effect
 * is handed to its listener). applyFilter draws the input texture into the output texture
 * through GL, passing each pixel through the filter's lookup table (a 512x512 picture of 8x8 tiles
 * by blue, red across and green down each tile, or the same layout at another size), mixed with
 * the pixel by the filter's parameter 0 (its intensity); a filter without a table copies the
 * pixels. applyFrame renders nothing, and no effect asks for frame data.
 */
public final class ElbeDex {
    private static final AtomicInteger HANDLES = new AtomicInteger();
    private static final Map<Integer, Handle> HANDLE_MAP = new HashMap<>();

    private static final class Handle {
        String source;
        int[] lookupTable;
        int lookupWidth;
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
        Handle handle = handle(id);
        if (handle == null) return;
        int[] frameBuffer = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, inTarget, inTexture, 0);
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
        int[] table = handle.lookupTable;
        Float intensity = handle.paramfs.get(0);
        if (table != null && intensity != null) {
            int tile = handle.lookupWidth / 8;
            for (int o = 0; o < pixels.capacity(); o += 4) {
                int r = pixels.get(o) & 255, g = pixels.get(o + 1) & 255, b = pixels.get(o + 2) & 255;
                int cell = b * 63 / 255;
                int lx = cell % 8 * tile + r * (tile - 1) / 255;
                int ly = cell / 8 * tile + g * (tile - 1) / 255;
                int to = table[ly * handle.lookupWidth + lx];
                pixels.put(o, (byte) Math.round(r + ((to >> 16 & 255) - r) * intensity));
                pixels.put(o + 1, (byte) Math.round(g + ((to >> 8 & 255) - g) * intensity));
                pixels.put(o + 2, (byte) Math.round(b + ((to & 255) - b) * intensity));
            }
        }
        GLES20.glBindTexture(outTarget, outTexture);
        GLES20.glTexImage2D(outTarget, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindTexture(outTarget, 0);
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

    /** The table is read from the picture at path; one that can't be read leaves the filter without a table. */
    public static void setLookupTable(int context, int id, String path) {
        Handle handle = handle(id);
        Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
        if (handle == null) return;
        handle.lookupTable = null;
        if (picture != null) {
            handle.lookupWidth = picture.getWidth();
            handle.lookupTable = new int[picture.getWidth() * picture.getHeight()];
            picture.getPixels(handle.lookupTable, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        }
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
