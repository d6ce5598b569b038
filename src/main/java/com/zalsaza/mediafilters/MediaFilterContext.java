package com.zalsaza.mediafilters;

import com.zalsaza.mediacodec.VideoEncoderConfig;

/** What the stages of one pipeline share: the encoder settings and the decode state. */
public class MediaFilterContext {
    /** The decode progress: frames decoded (last pts, ms) and whether the stream is done, per track. */
    public static class StateMonitor {
        public volatile long lastDecodedPtsMs = -1;
        public volatile boolean decodeFinished;

        public void onDecodeFrame(int track, long ptsMs) {
            lastDecodedPtsMs = ptsMs;
        }

        public void onDecodeFinished(int track) {
            decodeFinished = true;
        }
    }

    public final StateMonitor mStateMonitor = new StateMonitor();
    private final VideoEncoderConfig videoEncoderConfig;

    public MediaFilterContext(VideoEncoderConfig videoEncoderConfig) {
        this.videoEncoderConfig = videoEncoderConfig;
    }

    public VideoEncoderConfig getVideoEncoderConfig() {
        return videoEncoderConfig;
    }
}
