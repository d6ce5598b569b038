package com.zalsaza.toolbox.yuv;

import com.zalsaza.toolbox.log.Logger;

import java.nio.ByteBuffer;

import util.FileUtils2;

/**
 * Static JNI entry points from the mfyuv library. A failed load is only logged, so later native
 * calls throw UnsatisfiedLinkError.
 */
public class IjkYuvUtils {
    public static String TAG = "IjkYuvUtils";

    static {
        String yctestPath = FileUtils2.getExternalDir()+"/Movies/yctest.yuv";
        try {
            // Runs once, when the class is first initialised, before any native method here can be
            // called.
            System.loadLibrary("mfyuv");
        } catch (UnsatisfiedLinkError e) {
            Logger.error(TAG, "LoadLibrary failed, UnsatisfiedLinkError "+e.getMessage());
        }
    }

    /**
     * Output goes into the array the caller allocates; nothing is returned.
     */
    public static native void yuvMirror(byte[] yuv, int width, int height, byte[] outYuv);

    public static native void yuvToArbg(byte[] yuv, int width, int height, int[] argb);

    public static native void yuvToRbga(byte[] yuv, int width, int height, int[] rgba);

    public static native void yuvToRbgaWithRgb(byte[] yuv, int width, int height, int[] rgba, int[] rgb, int[] rgb_stride);

    public static native void yuvToRgbaWithByteBuffer(ByteBuffer src, int width, int height, int srcStride, int dstSrcStride,
                                                      int is_rgba, int write_pixel, int pixel_size, int[] argb);

    /**
     * I420 output takes width*height*3/2 bytes, e.g. 640x480 needs 307200 Y plus 153600 chroma,
     * 460800 in all.
     */
    public static native void rgbaToI420(byte[] rgb, int width, int height, byte[] yuv);

   /**
    * RGB 转 NV12或者YV12
    * @param yuv ： yuv内部排列方式是: 先存成Y分量 Height*Width ，后存储UV ，Height*Width/2
    * @param yv12 1: YV12 排列  0: NV12 排列
    */
   public static native void ycRgbaToNv12(byte[] rgb, int width, int height, byte[] yuv, int rgb_stride, int yv12);


    /**
     * 视频帧格式转换
     * @param src 输入数据
     * @param dst 输出数据
     * @param width 原始输入SRC 的Width
     * @param height  原始输入SRC 的Height
     * @param src_fmt  1表示 RGBA 或者是  0表示 YUV 半平面快格式
     * @param dst_fmt  1表示 RGBA 或者是 0表示 YUV  半平面快格式
     */
    public static native int convertVideoFrame(ByteBuffer src, ByteBuffer dst, int width, int height, int src_fmt, int dst_fmt, int rotate_degree);


    /**
     * 函数功能 ：主要用于RGBA数据缩放
     */
    public static native void argbScale(byte[] aSrc, int aSrcW, int aSrcH, byte[] aDst,
                                                       int aDstW, int aDstH, int mode);

}
