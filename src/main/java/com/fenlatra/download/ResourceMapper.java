/*
 * RxJava function for flatMap that extracts a finished download into unzipDir, then emits the zip
 * name, zip path and unzip directory held in its fields.
 */
package com.fenlatra.download;

import com.dralavo.storage.downloader.DownloadResult;

import io.reactivex.ObservableSource;

import io.reactivex.functions.Function;

class ResourceMapper implements Function<DownloadResult, ObservableSource<Object[]>> {
    public String zipName;
    public String zipPath;
    public String unzipDir;
    public boolean clearDir;

    @Override
    public ObservableSource<Object[]> apply(DownloadResult result) throws Exception {
        // The archive extracted is result.filePath, not the zipPath field, which only goes into
        // the emitted array.
        return ResourceUnzipper.unzip(result.filePath, unzipDir, clearDir)
                .map(new Function<Object, Object[]>() {
                    @Override
                    public Object[] apply(Object result) throws Exception {
                        return new Object[]{zipName, zipPath, unzipDir};
                    }
                });
    }
}
