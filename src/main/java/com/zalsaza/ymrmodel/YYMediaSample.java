package com.zalsaza.ymrmodel;

import android.opengl.Matrix;

/**
 * One video frame in the engine's pipeline: its texture, size and texture transform.
 */
public class YYMediaSample {
    public int mTextureId = -1;
    public int mWidth;
    public int mHeight;
    public float[] mTransform = new float[16];

    public YYMediaSample() {
        Matrix.setIdentityM(mTransform, 0);
    }
}
