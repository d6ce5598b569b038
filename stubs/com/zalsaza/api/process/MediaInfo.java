package com.zalsaza.api.process;

/**
 * Stand-in for the media SDK's FFmpeg probe result: codec names as FFmpeg spells them, size in
 * pixels, duration in seconds.
 */
public class MediaInfo {
    public String videoCodec;
    public String audioCodec;
    public int width;
    public int height;
    public double duration;
}
