package com.dralavo.module.davincijni;

import android.graphics.Bitmap;

/**
 * Stand-in for the editor's native mask library (JNI, not available here). niceMask smooths a
 * grey mask bitmap in place: grey below the threshold is cleared, then the grey level gets a box
 * blur of the given radius, repeated the given number of passes (soft cut-out edges).
 */
public final class DavinciNative {
    private DavinciNative() {
    }

    public static void niceMask(Bitmap mask, int threshold, int radius, int passes) {
        int w = mask.getWidth();
        int h = mask.getHeight();
        int[] px = new int[w * h];
        mask.getPixels(px, 0, w, 0, 0, w, h);
        int[] a = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            int grey = (((px[i] >> 16) & 255) + ((px[i] >> 8) & 255) + (px[i] & 255)) / 3;
            a[i] = grey < threshold ? 0 : grey;
        }
        int[] tmp = new int[w * h];
        for (int p = 0; p < passes && radius > 0; p++) {
            blur(a, tmp, w, h, radius, 1, w);
            blur(tmp, a, h, w, radius, w, 1);
        }
        for (int i = 0; i < px.length; i++) {
            px[i] = 0xff000000 | (a[i] << 16) | (a[i] << 8) | a[i];
        }
        mask.setPixels(px, 0, w, 0, 0, w, h);
    }

    /** Box blur along lines of length n (step inside a line), count lines (lineStep apart). */
    private static void blur(int[] src, int[] dst, int n, int count, int r, int step, int lineStep) {
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            int sum = 0;
            for (int i = -r; i <= r; i++) sum += src[base + clamp(i, n) * step];
            for (int i = 0; i < n; i++) {
                dst[base + i * step] = sum / (2 * r + 1);
                sum += src[base + clamp(i + r + 1, n) * step] - src[base + clamp(i - r, n) * step];
            }
        }
    }

    private static int clamp(int i, int n) {
        return i < 0 ? 0 : (i >= n ? n - 1 : i);
    }
}
