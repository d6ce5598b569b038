/*
 * Base class for the loader tasks. It holds the HTTP client, the owning LoadingEngine, the key the
 * engine files the task under, the last reported progress and a cancel flag, and it routes the
 * four listener callbacks. Each notify method posts to the handler when callbackOnMain is set and
 * a handler exists; otherwise it calls the listener directly on the worker thread that is running
 * the task. Subclasses override run to perform the transfer.
 */
package com.dralavo.commonutil.fileloader;

import android.os.Handler;

import okhttp3.OkHttpClient;

public class FileTask extends Thread {

    public OkHttpClient httpClient;
    public LoadingEngine engine;
    public Handler handler;
    /**
     * The key for taskMap and runningTasks: DownloadTask uses its URL and UploadTask its local
     * file path.
     */
    public String key;
    public int progress = 0;

    /**
     * Volatile, so a cancel made on another thread is seen by the worker thread's loop.
     */
    public volatile boolean cancelled = false;

    public boolean callbackOnMain = true;

    public TaskListener listener;

    public FileTask(OkHttpClient httpClient, LoadingEngine engine, Handler handler, String key, boolean atMain, TaskListener listener) {
        this.httpClient = httpClient;
        this.engine = engine;
        this.handler = handler;
        this.key = key;
        callbackOnMain = atMain;
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    public void notifySuccess(final String filePath, final String url) {
        if (callbackOnMain && handler != null) {
            // The listener is read when the posted runnable runs, not when it is posted. If
            // LoadingEngine.cancel clears it in the meantime, a callback already queued is
            // silently dropped.
            handler.post(() -> {
                if (listener != null) {
                    listener.onSuccess(filePath, url);
                }
            });
        } else {
            if (listener != null) {
                listener.onSuccess(filePath, url);
            }
        }
    }

    public void notifyFailure(final String filePath, final String message) {
        if (callbackOnMain && handler != null) {
            handler.post(() -> {
                if (listener != null) {
                    listener.onFailure(filePath, message);
                }
            });
        } else {
            if (listener != null) {
                listener.onFailure(filePath, message);
            }
        }
    }

    public void notifyProgress(final String filePath, final int progress) {
        if (callbackOnMain && handler != null) {
            handler.post(() -> {
                if (listener != null) {
                    listener.onProgress(filePath, progress);
                }
            });
        } else {
            if (listener != null) {
                listener.onProgress(filePath, progress);
            }
        }
    }

    public void notifyStart(final String filePath) {
        if (callbackOnMain && handler != null) {
            handler.post(() -> {
                if (listener != null) {
                    listener.onStart(filePath);
                }
            });
        } else {
            if (listener != null) {
                listener.onStart(filePath);
            }
        }
    }
}
