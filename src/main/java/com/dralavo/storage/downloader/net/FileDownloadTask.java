/*
 * Streams a response body to disk. The body is wrapped in ProgressResponseBody so each read emits
 * a progress result with status 0. Bytes are copied into path plus ".temp", and on success the
 * temp file replaces any file at path by rename, then a status 1 result is emitted and the emitter
 * completes. Failures reach emitter.onError as RequestException. cancel sets a flag that both the
 * copy loop and the progress listener check, and totalBytes and downloadedBytes keep the
 * listener's latest values for the final result.
 */
package com.dralavo.storage.downloader.net;

import com.dralavo.arch.observable.EmitterSource;
import com.dralavo.storage.downloader.DownloadResult;
import com.dralavo.storage.downloader.RequestException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * 下载任务
 */
public class FileDownloadTask implements EmitterSource<DownloadResult> {

    public Emitter<DownloadResult> emitter;

    public final String path;
    public final String url;
    public ResponseBody body;
    public volatile boolean canceled = false;

    /**
     * Written from the progress listener on the thread that reads the body.
     */
    public long totalBytes = 0;
    public long downloadedBytes = 0;

    public FileDownloadTask(String path, String url, ResponseBody body) {
        this.path = path;
        this.url = url;
        this.body = body;
    }

    @Override
    public void subscribe2(Emitter<DownloadResult> emitter) {
        this.emitter = emitter;

        File tempFile = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            // 创建临时文件
            tempFile = new File(path + ".temp");

            // 创建父文件夹
            if (!tempFile.getParentFile().exists() || tempFile.getParentFile().exists() && !tempFile.getParentFile().isDirectory()) {
                // 不存在或者不是文件夹
                if (tempFile.getParentFile().exists()) {
                    // A plain file where the folder should be is removed so mkdirs can create the
                    // folder.
                    tempFile.getParentFile().delete();
                }
                // Items of one batch may create the same folder at once, so a folder made by
                // another item counts as created.
                boolean created = tempFile.getParentFile().mkdirs() || tempFile.getParentFile().isDirectory();
                if (!created) {
                    emitter.onError(new RequestException(-10004, "make dir file fail"));
                    return;
                }
            }

            // 删除临时文件（如果存在的话）
            if (tempFile.exists()) {
                tempFile.delete();
            }
            // The listener runs on every read of the wrapped source, including the last read that
            // hits end of stream.
            final ResponseBody responseBody = new ProgressResponseBody(this.body,
                    new ProgressResponseBody.ProgressListener() {
                        @Override
                        public void onProgress(long totalLength, long downloadLength) {
                            totalBytes = totalLength;
                            downloadedBytes = downloadLength;
                            if (!isCanceled()) {
                                // 进度回调
                                emitter.onNext(new DownloadResult(path, url, 0, totalLength, downloadLength));
                            } else {
                                // After cancel, each further read reports an error instead of
                                // progress.
                                emitter.onError(new RequestException(-10006, "Canceled"));
                            }
                        }
                    });
            byte[] buff = new byte[2048];
            is = responseBody.byteStream();
            os = new FileOutputStream(tempFile);
            int len;
            // The read happens before the cancel check, so one chunk read after cancel is not
            // written; each read fills at most 2048 bytes.
            while ((len = is.read(buff)) != -1 && !isCanceled()) {
                os.write(buff, 0, len);
            }
            os.flush();
            // A canceled download leaves the temp file and does not touch the file at path.
            if (isCanceled()) {
                emitter.onError(new RequestException(-10006, "Canceled"));
                return;
            }
            // 成功
            File realFile = new File(this.path);
            // Any existing target is deleted first so the rename does not run into it.
            if (realFile.exists()) {
                realFile.delete();
            }
            boolean b = tempFile.renameTo(realFile);
            if (!b) {
                emitter.onError(new RequestException(-10004, "rename file fail"));
                return;
            }

            // Totals come from the listener's last call, so with an unknown length totalBytes
            // holds the body's reported length.
            emitter.onNext(new DownloadResult(path, url, 1, totalBytes, downloadedBytes));
            emitter.onComplete();
        } catch (Exception e) {
            // 失败
            emitter.onError(RequestException.fromThrowable(e));
        } finally {
            // Each stream is closed in its own try so a failure closing one still lets the other
            // close.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                emitter.onError(RequestException.fromThrowable(e));
            }

            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                emitter.onError(RequestException.fromThrowable(e));
            }
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void cancel() {
        canceled = true;
    }
}
