package com.dralavo.storage.downloader;

import io.reactivex.functions.Function;

/**
 * Maps an error to a failed download result.
 */
class ErrorResultMapper implements Function<Throwable, DownloadResult> {

    public String filePath;
    public String url;

    /**
     * Total and progress are zero because nothing is known about a failed transfer.
     */
    @Override
    public DownloadResult apply(Throwable t) throws Exception {
        return new DownloadResult(filePath, url, 2, 0L, 0L, RequestException.fromThrowable(t));
    }
}
