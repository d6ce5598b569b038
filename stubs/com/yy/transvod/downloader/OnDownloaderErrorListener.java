package com.yy.transvod.downloader;

/** Stand-in for the transvod downloader SDK's listener of that name. */
public interface OnDownloaderErrorListener {
    void onDownloaderError(MediaDownloader downloader, String key, int what, int extra);
}
