package com.yy.transvod.downloader;

/** Stand-in for the transvod downloader SDK's listener of that name. */
public interface OnDownloaderCompletionListener {
    void onDownloaderCompletion(MediaDownloader downloader, String key);
}
