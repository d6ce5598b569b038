package com.zalsaza.mediacodec;

/**
 * Stand-in for the engine's video encoder over MediaCodec, which this host lacks: it takes the
 * encoder settings and refuses to start without an output size, as a codec does; it encodes
 * nothing.
 */
public class VideoEncoder {
    private VideoEncoderConfig config;
    private boolean encoding;

    public void init() {
        encoding = false;
    }

    public boolean startEncode(VideoEncoderConfig config) {
        if (config == null || config.encodeParameterEmpty()) {
            return false;
        }
        this.config = config;
        encoding = true;
        return true;
    }

    public void stopEncode() {
        encoding = false;
    }

    public boolean isEncoding() {
        return encoding;
    }
}
