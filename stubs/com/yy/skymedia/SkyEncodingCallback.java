package com.yy.skymedia;

/** Stand-in for the SkyMedia SDK's export callback. */
public interface SkyEncodingCallback {
    void onProgress(double pos, double total);

    void onFinish();

    void onError(int errorCode);

    boolean shouldBeCancelled();
}
