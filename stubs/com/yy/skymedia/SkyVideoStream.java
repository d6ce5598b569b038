package com.yy.skymedia;

/** Stand-in for the SkyMedia SDK's video stream description (-1 = no stream). */
public class SkyVideoStream {
    public int streamIndex = -1;
    public double duration;
    public int width;
    public int height;
}
