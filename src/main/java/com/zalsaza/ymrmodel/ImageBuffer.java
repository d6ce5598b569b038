package com.zalsaza.ymrmodel;

/**
 * A picture buffer of mWidth x mHeight; imageSize is its size in bytes (4 bytes a pixel here,
 * subclasses of other formats give theirs).
 */
public class ImageBuffer {
    public int mWidth = 0;
    public int mHeight = 0;

    public int imageSize() {
        return mWidth * mHeight * 4;
    }
}
