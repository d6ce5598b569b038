package com.yy.transvod.downloader;

/** Stand-in for the transvod downloader SDK's listener of that name. */
public interface OnDownloaderSpeedUpdateListener {
    void onDownloaderSpeedUpdate(MediaDownloader downloader, String dataSource, int deltaCost, int downloadedSize);
}
