package com.dralavo.commonutil.fileloader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;

import okhttp3.OkHttpClient;

/**
 * Single shared loader. All downloads and uploads go through one LoadingEngine, so equal keys from
 * different callers collapse into one task.
 */
public enum FileLoader {
    
    INSTANCE;

    /** 主线程Handler **/
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LoadingEngine mLoadingEngine;

    private OkHttpClient mHttpClient;
    
    /**
     * Field initializers run before this body, so the engine receives the main-thread handler that
     * already exists.
     */
    private FileLoader() {
        mLoadingEngine = new LoadingEngine(mHandler);
    }

    /**
     * 设置OkHttpClient
     *
     * @param client OKHttpClient
     */
    public void setHttpClient(OkHttpClient client) {
        // Tasks copy the client when they are created, so set it before submitting. Queued tasks
        // keep the old value, and a null client shows up as a failure callback.
        mHttpClient = client;
    }

    /**
     * 下载文件，不使用缓存
     *
     * @param savePath 缓存地址
     * @param fileUrl 远程地址
     * @param listener 监听
     */
    public void downloadFile(String savePath, String fileUrl, TaskListener listener) {
        downloadFile(savePath, fileUrl, false, true, listener);
    }

    /**
     * 下载文件
     *
     * @param savePath 缓存地址
     * @param fileUrl 远程地址
     * @param useCache 是否使用缓存
     * @param callbackOnMain 回调在主线程
     * @param listener 进度监听
     */
    public void downloadFile(String savePath, String fileUrl, boolean useCache, boolean callbackOnMain, TaskListener listener) {
        // Only http or https URLs pass. The failure is keyed by fileUrl, the same key the task
        // would use.
        if (!URLUtil.isNetworkUrl(fileUrl) || TextUtils.isEmpty(savePath)) {
            loadFailed(fileUrl, "参数有误", callbackOnMain, listener);
            return;
        }

        // A cache hit means only that savePath exists. onSuccess is sent without onStart or
        // progress, and nothing is queued.
        if (useCache && new File(savePath).exists()) {
            if (listener != null) {
                if (callbackOnMain) {
                    mHandler.post(() -> listener.onSuccess(fileUrl, savePath));
                } else {
                    listener.onSuccess(fileUrl, savePath);
                }
            }
            return;
        }

        mLoadingEngine.submit(new DownloadTask(mHttpClient, mLoadingEngine, mHandler, savePath, fileUrl, callbackOnMain, listener));
    }

    /**
     * 上传文件
     *
     * @param filePath 文件地址
     * @param url 服务器地址
     * @param listener 回调
     */
    public void uploadFile(String filePath, String url, boolean callbackOnMain, TaskListener listener) {
        uploadFile(filePath, url, null, callbackOnMain, listener);
    }

    /**
     * 上传文件
     *
     * @param filePath 文件地址
     * @param url 服务器地址
     * @param params 同时提交的参数
     * @param callbackOnMain 回调在主线程
     * @param listener 回调
     */
    public void uploadFile(String filePath, String url, HashMap<String, String> params, boolean callbackOnMain, TaskListener listener) {
        // Upload failures are keyed by filePath, because upload tasks are keyed by the local path
        // rather than the server URL.
        if (!URLUtil.isNetworkUrl(url) || TextUtils.isEmpty(filePath)) {
            loadFailed(filePath, "路径有误！", callbackOnMain, listener);
            return;
        }

        File targetFile = new File(filePath);

        // Existence is checked only here. The file is read again later, when the worker runs.
        if (!targetFile.exists()) {
            loadFailed(filePath, "文件不存在", callbackOnMain, listener);
            return;
        }

        mLoadingEngine.submit(new UploadTask(mHttpClient, mLoadingEngine, mHandler, filePath,
                url, params, callbackOnMain, listener));
    }

    /**
     * 加载失败
     *
     * @param filePath 文件地址
     * @param message 错误信息
     * @param listener 回调
     */
    private void loadFailed(String filePath, String message, boolean atMain, TaskListener listener) {
        // When posting, the null check runs on the main thread at delivery time.
        if (atMain) {
            mHandler.post(() -> {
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

    /**
     * 取消任务
     *
     * @param url 任务
     */
    public void cancel(String url) {
        // Pass the task key: the URL for downloads, or the local file path for uploads.
        mLoadingEngine.cancel(url);
    }

    /**
     * 当前任务下载进度
     *
     * @param url url
     * @return 进度
     */
    public int getCurrentProg(String url) {
        // Returns -1 when no task exists under the key, including after a task finishes and is
        // removed.
        return mLoadingEngine.getProgress(url);
    }

    /**
     * @param url  下载任务的原始路径
     * @return 该任务是否处于加载队列中
     */
    public boolean isLoading(String url) {
        // Submission is asynchronous, so this can still be false right after downloadFile or
        // uploadFile returns.
        return mLoadingEngine.isLoading(url);
    }
}
