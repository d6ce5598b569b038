package com.yy.skymedia;

import android.view.View;

/** Stand-in for the SkyMedia SDK's player view listeners. */
public final class SkyPlayerListener {
    private SkyPlayerListener() {
    }

    public enum PlayState { Pause, Playback }

    public interface OnProgressListener {
        void onProgress(double progress, double duration);
    }

    public interface OnPlayStateListener {
        void onPlayStateChanged(View view, PlayState state);
    }

    public interface OnCompletionListener {
        void onCompletion(View view);
    }
}
