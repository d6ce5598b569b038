package com.zalsaza.mediacodec;

/**
 * Settings of the video encoder of an export: size, frame rate, bit rate (bits/s), quality
 * (0..1) and the high-quality mode.
 */
public class VideoEncoderConfig {
    private int encodeWidth;
    private int encodeHeight;
    private float frameRate = 30f;
    private int bitRate;
    private float quality;
    private boolean highQuality;

    public VideoEncoderConfig(int encodeWidth, int encodeHeight) {
        this.encodeWidth = encodeWidth;
        this.encodeHeight = encodeHeight;
    }

    /** True while no size is set, so no encoder can be made from it. */
    public boolean encodeParameterEmpty() {
        return encodeWidth <= 0 || encodeHeight <= 0;
    }

    public int getEncodeWidth() {
        return encodeWidth;
    }

    public int getEncodeHeight() {
        return encodeHeight;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setQuality(float quality) {
        this.quality = quality;
    }

    public void setHighQuality(boolean highQuality) {
        this.highQuality = highQuality;
    }

    @Override
    public String toString() {
        return "VideoEncoderConfig{" + encodeWidth + "x" + encodeHeight + ", frameRate=" + frameRate
                + ", bitRate=" + bitRate + ", quality=" + quality + ", highQuality=" + highQuality + "}";
    }
}
