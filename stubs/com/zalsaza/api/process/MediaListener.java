package com.zalsaza.api.process;

/**
 * Stand-in for the media SDK's listener of a MediaBase command: progress 0..1, then finished,
 * or an error (the command could not run) or a failure (it ran and failed).
 */
public interface MediaListener {
    void onProgress(float progress);

    void onFinished();

    void onError(int code, String msg);

    void onFailed(int code, String msg);
}
