/*
 * A mutable download task whose public fields back the DownloadTask getters. getUrl returns the
 * URL passed through UrlNormalizer, or the raw field when normalizing yields null.
 */
package com.dralavo.vod.manager;

import util.UrlNormalizer;

public class DefaultDownloadTask implements DownloadTask {

    /**
     * Default 1 falls outside the 2 and 4 cases in DownloadManager.getDataSourceType, so it maps
     * to data source type 0.
     */
    public int priority = 1;

    public String url;

    /**
     * Defaults to 0.0f, so the first progress update for this task, even at position 0, meets the
     * threshold.
     */
    public float threshold;

    public boolean downloaded;

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    @Override
    public float getThreshold() {
        return threshold;
    }

    @Override
    public boolean isCompleted() {
        return downloaded;
    }

    @Override
    public String getUrl() {
        // DownloadManager matches callback keys and completedTasks keys against this returned
        // value, not the raw field.
        String newUrl = UrlNormalizer.normalize(url);
        if (newUrl != null) {
            return newUrl;
        }
        return url;
    }

    public static final class Builder {}

}
