package com.zalsaza.svplayer;

/**
 * Stand-in for the engine's native FFmpeg binding (JNI), which can't be had here: only the
 * callback through which the decoder reports the size of its frames.
 */
public final class NativeFfmpeg {
    private NativeFfmpeg() {
    }

    public interface Callback {
        void onFormatChanged(MediaInfo mediaInfo);
    }
}
