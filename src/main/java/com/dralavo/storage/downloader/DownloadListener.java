package com.dralavo.storage.downloader;

import io.reactivex.disposables.Disposable;

/**
 * Callback of the download progress.
 *
 * @param <T> type of DownloadResult
 */
public interface DownloadListener<T> {
    /**
     * Called when download progress successfully.
     *
     * @param tag the tag of task
     * @param downloadResult response of download, which contains a DownloadResult
     */
    void onSuccess(Object tag, T downloadResult);

    /**
     * The method which is called when download running.
     *
     * @param tag the tag of task
     * @param downloadResult response of download, which is result
     */
    void onProgress(Object tag, T downloadResult);

    /**
     * The method which is called when task subscribe.
     *
     * @param tag           the tag of task
     * @param disposable    instance of disposable
     */
    void onSubscribe(Object tag, Disposable disposable);

    /**
     * Called when error occurred
     *
     * @param tag the tag of task
     * @param error instance of error
     */
    void onError(Object tag, T error);
}
