package com.zalsaza.mediafilters;

import android.media.MediaFormat;

/** A decoder stage: set up for a track format, it decodes frame by frame when asked. */
public abstract class AbstractMediaDecoderFilter extends AbstractYYMediaFilter {
    public MediaFormat mMediaFormat;

    public void initDecoder(MediaFormat format) {
        mMediaFormat = format;
    }

    public void releaseDecoder() {
    }

    public abstract void decodeFrame();

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
