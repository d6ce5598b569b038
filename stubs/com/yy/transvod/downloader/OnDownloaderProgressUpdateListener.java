package com.yy.transvod.downloader;

/** Stand-in for the transvod downloader SDK's listener of that name. */
public interface OnDownloaderProgressUpdateListener {
    void onDownloaderProgressUpdate(MediaDownloader downloader, String key, int curPos, int total);
}
