package com.dralavo.videocropper.media;

import android.graphics.Bitmap;

/** One decoded frame of the video. */
public class VideoFrame {
    private Bitmap bitmap;

    public VideoFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
