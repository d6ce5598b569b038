package com.yy.skymedia;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native side (skycore JNI) of SkyVideoFrame: the frame is a Bitmap composed
 * by SkyEngine.
 */
@Implements(SkyVideoFrame.class)
public class ShadowSkyVideoFrame {

    @Implementation
    protected int native_getHeight(long nativeHandle) {
        return SkyEngine.<Bitmap>find(nativeHandle).getHeight();
    }

    @Implementation
    protected int native_getWidth(long nativeHandle) {
        return SkyEngine.<Bitmap>find(nativeHandle).getWidth();
    }

    /** The pixels as R, G, B, A bytes, row by row. */
    @Implementation
    protected ByteBuffer native_getRGBA8Data(long nativeHandle) {
        Bitmap frame = SkyEngine.find(nativeHandle);
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        ByteBuffer rgba = ByteBuffer.allocateDirect(pixels.length * 4);
        for (int p : pixels) {
            rgba.put((byte) (p >> 16)).put((byte) (p >> 8)).put((byte) p).put((byte) (p >>> 24));
        }
        rgba.flip();
        return rgba;
    }

    @Implementation
    protected void native_release(long nativeHandle) {
        SkyEngine.release(nativeHandle);
    }
}
