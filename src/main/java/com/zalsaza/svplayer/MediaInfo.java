package com.zalsaza.svplayer;

/** The size of decoded frames and of their planes (with stride). */
public class MediaInfo {
    public int width;
    public int height;
    public int planeWidth;
    public int planeHeight;
}
