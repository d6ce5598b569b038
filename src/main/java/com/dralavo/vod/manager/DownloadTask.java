/*
 * The contract DownloadManager relies on: it reads the URL, priority and completion threshold,
 * checks completion, and marks the task downloaded once it finishes.
 */
package com.dralavo.vod.manager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface DownloadTask {

    int getPriority();

    void setDownloaded(boolean downloaded);

    float getThreshold();

    boolean isCompleted();

    String getUrl();

    class Defaults {}

    /**
     * SOURCE retention means the marker is discarded at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface DownloadTaskMarker {}
}
