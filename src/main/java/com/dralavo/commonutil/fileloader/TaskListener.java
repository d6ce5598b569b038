package com.dralavo.commonutil.fileloader;

/**
 * Callbacks of one file task. The first argument is the task's key: the URL of a download, the
 * local path of an upload.
 */
public interface TaskListener {

    void onStart(String key);

    void onProgress(String key, int progress);

    /**
     * @param result the saved path of a download, the server's answer to an upload
     */
    void onSuccess(String key, String result);

    void onFailure(String key, String message);
}
