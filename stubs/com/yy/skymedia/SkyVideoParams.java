package com.yy.skymedia;

/** Stand-in for the SkyMedia SDK's video parameters (0 x 0 = the size of the first picture). */
public class SkyVideoParams {
    public int width;
    public int height;
    public double frameRate = 30.0;
    public int scaleMode = 1;
}
