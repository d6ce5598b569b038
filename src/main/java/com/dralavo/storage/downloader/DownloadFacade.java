/*
 * Static entry points that pass straight to the DownloadManager singleton: a tag-keyed batch
 * download with listener callbacks, cancelling by that same tag, and a single-file Observable
 * download.
 */
package com.dralavo.storage.downloader;

import io.reactivex.Observable;

import java.util.List;

public class DownloadFacade {

    public static void cancel(Object tag) {
        DownloadManager.getInstance().cancelTask(tag);
    }

    public static void download(Object tag, List<String> urls, List<String> localPaths, DownloadListener<BatchResult> listener) {
        DownloadManager.getInstance().downloadFiles(tag, urls, localPaths, listener);
    }

    public static Observable<DownloadResult> observeDownload(final String url, final String savePath) {
        return DownloadManager.getInstance().downloadFile2(url, savePath);
    }
}
