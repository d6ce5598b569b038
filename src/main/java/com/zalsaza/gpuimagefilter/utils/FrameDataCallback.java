package com.zalsaza.gpuimagefilter.utils;

/** Told which frame data (ElbeDex flags) a configured filter needs. */
public interface FrameDataCallback {
    void onResult(int needBuffers);
}
