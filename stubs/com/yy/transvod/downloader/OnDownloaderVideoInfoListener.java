package com.yy.transvod.downloader;

/** Stand-in for the transvod downloader SDK's listener of that name. */
public interface OnDownloaderVideoInfoListener {
    void onDownloaderVideoSize(MediaDownloader downloader, String dataSource, long actualTotalSize);
}
