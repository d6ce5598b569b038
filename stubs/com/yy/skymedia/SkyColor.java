package com.yy.skymedia;

/** Stand-in for the SkyMedia SDK's colour (0..1 per channel). */
public class SkyColor {
    public float r;
    public float g;
    public float b;
    public float a = 1f;

    public int toArgb() {
        return ((int) (a * 255) << 24) | ((int) (r * 255) << 16) | ((int) (g * 255) << 8) | (int) (b * 255);
    }
}
