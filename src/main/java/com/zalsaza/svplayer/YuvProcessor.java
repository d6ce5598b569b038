/*
 * Converts Android Image frames in YUV 4:2:0 to NV21 through native code, after loading the native
 * libraries once when the class initialises and flagging an architecture mismatch if loading fails
 * that way. getDataFromImage passes each plane's buffer and strides to the native converter. The
 * converter writes into one static byte array that is reused across calls and overwritten each
 * time. dumpYuvBytes reads that same array, so it is only meaningful after a conversion for the
 * same image size.
 */
package com.zalsaza.svplayer;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;
import android.util.Log;

import com.zalsaza.toolbox.log.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import hardware.HardwareSupport;

public final class YuvProcessor {
    private static final String TAG = "YuvProcessor";

    static {
        try {
            // Cleared first so that a successful load leaves the flag false.
            HardwareSupport.setAbiMismatch(false);
            System.loadLibrary("ffmpeg-neon");
            System.loadLibrary("mfyuv");
            System.loadLibrary("ycmedia");
            // Reached only if all three libraries loaded, because any failed load jumps to the
            // catch.
            nativeClassInit();
        } catch (UnsatisfiedLinkError e) {
            Logger.e(TAG, "LoadLibrary failed, UnsatisfiedLinkError " + e.getMessage());
            // The native libraries were built for a different CPU architecture (EM_ARM)
            if (e.getMessage() != null) {
                // Any other link error is only logged and leaves the flag false.
                if (!e.getMessage().isEmpty() && e.getMessage().contains("unexpected e_machine: 40")) {
                    HardwareSupport.setAbiMismatch(true);
                }
            }
        }
    }

    public final static int COLOR_FormatI420 = 1;
    public final static int COLOR_FormatNV21 = 2;

    public static native int yuv420pToNV21( byte[] yBytes, byte[] uBytes, byte[] vBytes, int linesize, int height, byte[] nv21);

    public static native int yuv420pToNV21( byte[] yuv420p, byte[] nv21, int width, int height);

    public static native void nativeClassInit();

    /**
     * Shared by every call; the size fields record which dimensions the array was allocated for.
     */
    static private byte[] mYuvBytes;
    static private int mLastWidth;
    static private int mLastHeight;
    static private int mFramenum;

    public static native int yuv420pToNV21(ByteBuffer yBytes, ByteBuffer uBytes, ByteBuffer vBytes, int yPixelStride, int yRowStride,
            int uPixelStride, int uRowStride, int vPixelStride, int vRowStride, int width, int height, byte[] nv21);

    @TargetApi(19)
    private static void dumpYuvBytes( Image input) {
        // Limits dumping to frames 0 through 24.
        if( mFramenum >= 25) return;
        String path = "/sdcard/yyres/nv21." + mFramenum +".yuv";
        try {
            FileOutputStream fs=new FileOutputStream(path);
            fs.write(mYuvBytes);
            fs.flush();
            fs.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        path = "/sdcard/yyres/nv21." + mFramenum +".jpg";
        // Treats the shared array as NV21 at the input's size, so it needs a prior NV21 conversion
        // of an image of that size.
        android.graphics.YuvImage image2 = new YuvImage(mYuvBytes, ImageFormat.NV21,input.getWidth(),input.getHeight(),null);
        java.io.FileOutputStream fos;
        try {
            fos = new java.io.FileOutputStream(path);
            image2.compressToJpeg(new Rect(0, 0, input.getWidth(), input.getHeight()), 70, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mFramenum ++;
    }

    @TargetApi(19)
    public static byte[] getDataFromImage(Image input, int colorFormat) {
        Image.Plane[] inPlanes = input.getPlanes();
        int width = input.getWidth();
        int height = input.getHeight();

        // Reallocate the output buffer when the frame size changes
        if( width != mLastWidth || height != mLastHeight ) {
            // YUV_420_888 is 12 bits per pixel, so 1920x1080 gives 1920*1080*12/8 = 3110400 bytes.
            // The size fields start at 0, so the first call with a real size always allocates.
            mYuvBytes = new byte[width * height * ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888)  / 8];
            mLastWidth = width;
            mLastHeight = height;
        }

        ByteBuffer yBuffer = inPlanes[0].getBuffer();
        ByteBuffer uBuffer = inPlanes[1].getBuffer();
        ByteBuffer vBuffer = inPlanes[2].getBuffer();

        // Each plane's pixel and row stride is read separately, because the three planes of an
        // Image can differ in both.
        int yLSize = inPlanes[0].getPixelStride();
        int yLRS = inPlanes[0].getRowStride();

        int uLSize = inPlanes[1].getPixelStride();
        int uLRS = inPlanes[1].getRowStride();

        int vLSize = inPlanes[2].getPixelStride();
        int vLRS = inPlanes[2].getRowStride();


        long m1 = System.currentTimeMillis();
        int cond = 0;
        switch (colorFormat) {
            // No conversion runs here or in the default case, and cond stays 0.
            case COLOR_FormatI420:
                break;
            case COLOR_FormatNV21:
                cond = yuv420pToNV21( yBuffer, uBuffer, vBuffer, yLSize, yLRS, uLSize, uLRS, vLSize, vLRS, width, height, mYuvBytes);
                break;
            default:
                break;
        }

        long m2 = System.currentTimeMillis();
        Log.e(TAG, "i420 to nv21 cost: "+ (m2 - m1));

        // Only -1 from the native call yields null. Otherwise callers get the shared array, which
        // the next call overwrites.
        return cond == -1 ? null : mYuvBytes;
    }
}
