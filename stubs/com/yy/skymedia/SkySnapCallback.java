package com.yy.skymedia;

/** Stand-in for the SkyMedia SDK's frame snapshot callback. */
public interface SkySnapCallback {
    void onResult(SkyVideoFrame frame);
}
