/*
 * Flattens an Android bitmap into a packed byte array with one byte per channel. All pixels are
 * read in one getPixels call and walked in row-major order; one method keeps alpha and the other
 * drops it.
 */
package com.dralavo.venus;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapBytes {

    /**
     * bitmap转rgba的byte格式
     */
    public static byte[] toRgbaBytes(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Four bytes per pixel in R, G, B, A order, so a 2x2 bitmap gives 16 bytes and pixel 1's
        // red sits at index 4.
        byte[] bytes = new byte[4 * w * h];

        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < w * h; i++) {
            int pixel = pixels[i];
            bytes[i * 4 + 0] = (byte) Color.red(pixel);
            bytes[i * 4 + 1] = (byte) Color.green(pixel);
            bytes[i * 4 + 2] = (byte) Color.blue(pixel);
            bytes[i * 4 + 3] = (byte) Color.alpha(pixel);
        }

        return bytes;
    }

    /**
     * bitmap转rgb的byte格式
     */
    public static byte[] toRgbBytes(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Three bytes per pixel, so alpha is discarded. Channel values above 127 read back as
        // negative Java bytes.
        byte[] bytes = new byte[3 * w * h];

        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < w * h; i++) {
            int pixel = pixels[i];
            bytes[i * 3 + 0] = (byte) Color.red(pixel);
            bytes[i * 3 + 1] = (byte) Color.green(pixel);
            bytes[i * 3 + 2] = (byte) Color.blue(pixel);
        }

        return bytes;
    }

}
