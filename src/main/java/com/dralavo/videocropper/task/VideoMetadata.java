package com.dralavo.videocropper.task;

/** Size (px), duration (ms) and bitrate (bit/s) of a video. */
public class VideoMetadata {
    public int width;
    public int height;
    public long duration;
    public long bitrate;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "VideoMetadata{width=" + width + ", height=" + height + ", duration=" + duration + ", bitrate=" + bitrate + "}";
    }
}
