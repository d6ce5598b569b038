/*
 * Per-file download snapshot: target path, source url, a status code (DownloadObserver treats 1 as
 * success, 2 as failure and anything else as progress), byte total, bytes done and an optional
 * error.
 */
package com.dralavo.storage.downloader;

/**
 * The file or data transfer result. which is contains some info about this task, such as filename, length...
 */
public class DownloadResult<T> {
    public final String filePath;
    public final String url;
    public final int status;
    public final long total;
    public final long progress;
    public final Throwable error;

    public DownloadResult(String filePath, String url, int status, long total, long progress) {
        this.filePath = filePath;
        this.url = url;
        this.status = status;
        this.total = total;
        this.progress = progress;
        this.error = null;
    }

    public DownloadResult(String filePath, String url, int status, long total, long progress, Throwable error) {
        this.filePath = filePath;
        this.url = url;
        this.status = status;
        this.total = total;
        this.progress = progress;
        this.error = error;
    }

    /**
     * Shorter constructors chain down, setting progress to 0 and, in the four-argument form, total
     * to 0 as well.
     */
    public DownloadResult(String filePath, String url, int status, long total, Throwable error) {
        this(filePath, url, status, total, 0L, error);
    }

    public DownloadResult(String filePath, String url, int status, Throwable error) {
        this(filePath, url, status, 0L, error);
    }

    @Override
    public String toString() {
        // The error field is left out of this text.
        return "RequestResult{" +
                "filePath='" + filePath + '\'' +
                ", url='" + url + '\'' +
                ", status=" + status +
                ", total=" + total +
                ", progress=" + progress +
                '}';
    }
}
