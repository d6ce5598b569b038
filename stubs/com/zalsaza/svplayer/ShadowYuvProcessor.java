package com.zalsaza.svplayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native YUV library (mfyuv/ycmedia) behind YuvProcessor: converts the three
 * planes of a YUV 4:2:0 picture, with their pixel and row strides, into NV21 (the luma rows, then
 * V and U interleaved for each 2x2 block). Registered as a Robolectric shadow
 * (robolectric.properties).
 */
@Implements(YuvProcessor.class)
public class ShadowYuvProcessor {

    @Implementation
    protected static void nativeClassInit() {
    }

    /** Returns 0, or -1 when the output is too small for the picture. */
    @Implementation
    protected static int yuv420pToNV21(ByteBuffer yBytes, ByteBuffer uBytes, ByteBuffer vBytes, int yPixelStride, int yRowStride,
            int uPixelStride, int uRowStride, int vPixelStride, int vRowStride, int width, int height, byte[] nv21) {
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        if (nv21 == null || nv21.length < width * height + 2 * chromaWidth * chromaHeight) {
            return -1;
        }
        int o = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                nv21[o++] = yBytes.get(y * yRowStride + x * yPixelStride);
            }
        }
        for (int y = 0; y < chromaHeight; y++) {
            for (int x = 0; x < chromaWidth; x++) {
                nv21[o++] = vBytes.get(y * vRowStride + x * vPixelStride);
                nv21[o++] = uBytes.get(y * uRowStride + x * uPixelStride);
            }
        }
        return 0;
    }
}
