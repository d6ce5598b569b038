package com.yy.skymedia;

/** Stand-in for the SkyMedia SDK's ffmpeg progress callback. */
public interface SkyFFmpegCommandCallback {
    void onProgress(double progress);
}
