/*
 * Streams an HTTP GET into a ".temp" file next to the target path and renames that file to the
 * target once the body has been fully read. Along the way it reports start, whole-percent progress
 * and success or failure through the FileTask callbacks. The task's key is its URL, which is also
 * the key LoadingEngine stores it under, and run passes the stored target path and URL to
 * download. Whatever the outcome, the finally block in download removes the key from the engine
 * and asks it to start the next pending task.
 */
package com.dralavo.commonutil.fileloader;

import android.os.Handler;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask extends FileTask {

    /**
     * Local destination path; run passes it to download as saveToPath, and the finished temp file
     * is renamed to it.
     */
    public String filePath;
    public String url;

    /**
     * The URL is handed to the superclass as the task key, so LoadingEngine merges duplicate
     * submissions and cancels downloads by URL.
     */
    public DownloadTask(OkHttpClient httpClient, LoadingEngine engine,
                        Handler handler, String filePath, String url, boolean callbackOnMain, TaskListener listener) {
        super(httpClient, engine, handler, url, callbackOnMain, listener);
        this.filePath = filePath;
        this.url = url;
    }

    /**
     * Two downloads are equal when their URLs are equal; any exception thrown while comparing
     * gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof DownloadTask) {
            try {
                return url.equals(((DownloadTask) o).url);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public final void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Here filePath is the remote URL that is requested and reported to the listener, and
     * saveToPath is the local destination.
     */
    public void download(String saveToPath, String filePath) {
        File tempFile = new File(saveToPath + ".temp");
        if (tempFile.exists()) {
            tempFile.delete();
        }
        notifyStart(filePath);

        InputStream is = null;
        FileOutputStream fos = null;
        Response response = null;

        try {
            Request request = new Request.Builder().url(filePath).build();

            response = FirebasePerfOkHttpClient.execute(httpClient.newCall(request));

            if (response != null && response.isSuccessful()) {
                // total comes from Content-Length, with "1" as the header default and 1L as the
                // fallback. For example, after 3000 of 12000 bytes the percentage is 3000 / 12000
                // * 100 = 25.
                long total = DebugLog.parseLong(response.header("Content-Length", "1"), 1L);

                is = response.body().byteStream();
                fos = new FileOutputStream(tempFile);

                byte[] buffer = new byte[8192];

                int len;
                long currentLength = 0;
                int prog = 0;
                int newProg = 0;

                while ((len = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                    currentLength += len;
                    newProg = (int) (currentLength * 1.0f / total * 100f);
                    // Progress is reported only when the whole percentage rises, so many small
                    // reads that stay at the same percent produce a single callback.
                    if (newProg > prog) {
                        prog = newProg;
                        progress = prog;
                        notifyProgress(filePath, prog);
                    }
                    // Cancellation is checked after each chunk is written. The temp file is
                    // deleted and the loop ends, and no success or failure callback follows.
                    if (cancelled) {
                        deleteFile(tempFile);
                        break;
                    }
                }

                if (!cancelled) {
                    // 下载完成前写入后缀为 .temp 的临时文件，
                    // 在下载完成后，修改成真实文件名
                    tempFile.renameTo(new File(saveToPath));
                    notifySuccess(filePath, saveToPath);
                }

            } else {
                notifyFailure(filePath, "下载失败");
            }

        } catch (Exception e) {
            DebugLog.logError(e.toString());
            e.printStackTrace();
            // An InterruptedException leaves the temp file in place and sends no failure callback;
            // any other exception deletes it and reports e.getMessage().
            if (!(e instanceof InterruptedException)) {
                deleteFile(tempFile);
                notifyFailure(filePath, e.getMessage());
            }
        } finally {
            try {
                if (response != null && response.body() != null) {
                    response.body().close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This runs on success, failure and cancel alike, so the engine forgets the key and
            // can start a queued task.
            engine.remove(key);
            engine.startNext();
        }
    }

    @Override
    public void run() {
        download(filePath, url);
    }
}
