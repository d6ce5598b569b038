/*
 * Immutable-field snapshot of a batch download handed to a DownloadListener: status picks the
 * callback (0 progress, 1 success, any other value error), alongside finished and pending per-file
 * results and an optional error.
 */
package com.dralavo.storage.downloader;

import java.util.List;

/**
 * Batch file download result.
 *
 */
public class BatchResult {
    public final int status;
    public final List<DownloadResult> results;
    public final List<DownloadResult> pendingResults;
    public final Throwable error;

    /**
     * Keeps status and both lists and sets error to null; code and progress affect no field.
     */
    public BatchResult(int status, int code, float progress, List<DownloadResult> results, List<DownloadResult> pendingResults) {
        this.results = results;
        this.pendingResults = pendingResults;
        this.status = status;
        this.error = null;
    }

    public BatchResult(int status, int code, float progress, List<DownloadResult> results, List<DownloadResult> pendingResults, Throwable error) {
        this.results = results;
        this.pendingResults = pendingResults;
        this.status = status;
        this.error = error;
    }

    /**
     * Error-only form, used when the url and path lists don't match; both result lists stay null.
     */
    public BatchResult(int status, int code, float progress, Throwable error) {
        this(status, code, progress, null, null, error);
    }
}
