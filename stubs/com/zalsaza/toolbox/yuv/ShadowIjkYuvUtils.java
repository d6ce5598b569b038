package com.zalsaza.toolbox.yuv;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native YUV library (mfyuv) behind IjkYuvUtils: the RGBA to I420, NV12/YV12
 * and I420 to ARGB conversions with the BT.601 video-range formulas (chroma of each 2x2 block
 * averaged). Registered as a Robolectric shadow (robolectric.properties).
 */
@Implements(IjkYuvUtils.class)
public class ShadowIjkYuvUtils {

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(255, v);
    }

    private static int luma(int r, int g, int b) {
        return ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
    }

    /** U (v false) or V (v true) of the 2x2 block at (x, y) of an RGBA picture. */
    private static int chroma(byte[] rgba, int stride, int width, int height, int x, int y, boolean v) {
        int sum = 0;
        int n = 0;
        for (int dy = 0; dy < 2 && y + dy < height; dy++) {
            for (int dx = 0; dx < 2 && x + dx < width; dx++) {
                int o = (y + dy) * stride + (x + dx) * 4;
                int r = rgba[o] & 255, g = rgba[o + 1] & 255, b = rgba[o + 2] & 255;
                sum += v ? ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128 : ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                n++;
            }
        }
        return sum / n;
    }

    private static void toPlanes(byte[] rgba, int width, int height, int stride, byte[] yuv, int layout) {
        int cw = (width + 1) / 2;
        int ch = (height + 1) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int o = y * stride + x * 4;
                yuv[y * width + x] = (byte) luma(rgba[o] & 255, rgba[o + 1] & 255, rgba[o + 2] & 255);
            }
        }
        int planes = width * height;
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                byte u = (byte) chroma(rgba, stride, width, height, 2 * x, 2 * y, false);
                byte v = (byte) chroma(rgba, stride, width, height, 2 * x, 2 * y, true);
                int i = y * cw + x;
                if (layout == 0) { // I420: U plane, then V plane
                    yuv[planes + i] = u;
                    yuv[planes + cw * ch + i] = v;
                } else if (layout == 1) { // YV12: V plane, then U plane
                    yuv[planes + i] = v;
                    yuv[planes + cw * ch + i] = u;
                } else { // NV12: U and V interleaved
                    yuv[planes + 2 * i] = u;
                    yuv[planes + 2 * i + 1] = v;
                }
            }
        }
    }

    @Implementation
    protected static void rgbaToI420(byte[] rgb, int width, int height, byte[] yuv) {
        toPlanes(rgb, width, height, width * 4, yuv, 0);
    }

    @Implementation
    protected static void ycRgbaToNv12(byte[] rgb, int width, int height, byte[] yuv, int rgbStride, int yv12) {
        toPlanes(rgb, width, height, rgbStride, yuv, yv12 == 1 ? 1 : 2);
    }

    /** I420 to ARGB pixels. */
    @Implementation
    protected static void yuvToArbg(byte[] yuv, int width, int height, int[] argb) {
        int cw = (width + 1) / 2;
        int ch = (height + 1) / 2;
        int planes = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = (y / 2) * cw + x / 2;
                int c = (yuv[y * width + x] & 255) - 16;
                int d = (yuv[planes + i] & 255) - 128;
                int e = (yuv[planes + cw * ch + i] & 255) - 128;
                int r = clamp((298 * c + 409 * e + 128) >> 8);
                int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                int b = clamp((298 * c + 516 * d + 128) >> 8);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
    }
}
