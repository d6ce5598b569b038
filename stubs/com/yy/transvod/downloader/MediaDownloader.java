package com.yy.transvod.downloader;

import com.yy.transvod.player.DataSource;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the transvod media preloader (native, not to be had here). It keeps which sources
 * are being preloaded and which are cached; no bytes are fetched.
 */
public class MediaDownloader {
    private final Set<String> mLoading = ConcurrentHashMap.newKeySet();
    private final Set<String> mCached = ConcurrentHashMap.newKeySet();

    public void startDownloadMedia(DataSource source) {
        mLoading.add(source.getUrl());
    }

    public void stopDownloadMedia(DataSource source) {
        mLoading.remove(source.getUrl());
    }

    public void removeCache(DataSource source) {
        mCached.remove(source.getUrl());
        mLoading.remove(source.getUrl());
    }

    public boolean isDownloading(String url) {
        return mLoading.contains(url);
    }
}
