/*
 * Copies resources whose path is a media content URI into local files. copyResources checks its
 * input, settles on a destination directory and submits one CopyTask per list item to ThreadUtils.
 * It then blocks on each future in submission order. Each task rewrites its resource's path in
 * place when the copy succeeds, so the list handed to the callback is the same list that was
 * passed in. Every callback is posted to the main thread, but the caller's own thread stays
 * blocked until the waiting loop ends.
 */
package com.yy.bimodule.resourceselector.resource.util;

import android.net.Uri;
import android.text.TextUtils;

import com.dralavo.commonutil.system.RuntimeContext;
import com.dralavo.commonutil.thread.ThreadUtils;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import compat.VersionCheck;
import tv.athena.klog.api.KLog;

/**
 * 复制资源
 */
public class ResourceCopyUtil {

    /**
     * Log tag shared by copyResources and CopyTask.
     */
    private static final String TAG = "LocalResAndTen";

    /**
     * 复制的结果
     */
    public interface CopyCallback {
        /**
         * 复制的结果
         *
         * @param success 是否成功
         * @param result  结果描述
         */
        void onCopyResult(boolean success, String result, ArrayList<LocalResource> localResourceList);
    }

    /**
     * A non-empty originExt always wins. Otherwise an image URI gives ".jpg" and a video URI gives
     * ".mp4", and anything else gives "", which leaves the copied file with no extension.
     */
    public static String getFileExtension(String path, String originExt) {
        if (!TextUtils.isEmpty(originExt)) {
            return originExt;
        }
        if (VersionCheck.isImageUri(path)) {
            return ".jpg";
        }
        if (VersionCheck.isVideoUri(path)) {
            return ".mp4";
        }
        return "";
    }


    /**
     * Does nothing when callback is null. Otherwise it reports failure with a fixed message and
     * the list unchanged.
     */
    public static void notifyParamError(CopyCallback callback, ArrayList<LocalResource> localResourceList) {
        if (callback != null) {
            callback.onCopyResult(false, "param error", localResourceList);
        }
    }

    /**
     * Same as notifyParamError, but with the "dstDir error" message.
     */
    public static void notifyDstDirError(CopyCallback callback, ArrayList<LocalResource> localResourceList) {
        if (callback != null) {
            callback.onCopyResult(false, "dstDir error", localResourceList);
        }
    }

    /**
     * 复制多个文件到某个目录
     *
     * @param localResourceList 待复制的资源列表
     * @param dstDir            目标路径
     * @param originExt         源文件扩展名
     * @param callback          回调接口
     */
    public void copyResources(final ArrayList<LocalResource> localResourceList
            , final String dstDir
            , final String originExt
            , final CopyCallback callback) {

        // The callback is posted rather than called directly, so even this early exit reaches the
        // caller asynchronously on the main thread.
        if (localResourceList == null || localResourceList.size() <= 0) {
            ThreadUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    notifyParamError(callback, localResourceList);
                }
            });
            return;
        }
        // If dstDir is missing and cannot be created, the copies go to the app cache directory
        // instead. The dstDir error is reported only when that directory is also missing.
        File file = new File(dstDir);
        if (!file.exists()) {
            boolean isCreated = file.mkdirs();
            if (!isCreated) {
                file = RuntimeContext.getContext().getCacheDir();
                if (!file.exists()) {
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            notifyDstDirError(callback, localResourceList);
                        }
                    });
                    return;
                }
            }
        }


        int size = localResourceList.size();
        KLog.i(TAG, "path dir:" + file.getAbsolutePath());
        List<Future<LocalResource>> futures = new ArrayList<>();
        // The index travels into each task so that files named in the same millisecond still get
        // distinct names.
        for (int i = 0; i < size; i++) {
            final LocalResource resource = localResourceList.get(i);
            final int index = i;
            CopyTask copyTask = new CopyTask(resource, originExt, file, index);
            Future<LocalResource> result = ThreadUtils.submitCallable(copyTask);
            futures.add(result);
        }
        Future<LocalResource> future = null;
        try {
            LocalResource localResult;
            // Futures are awaited in list order. The first get that throws jumps to the catch
            // block, which cancels only that future; later futures are not awaited.
            for (Future<LocalResource> r : futures) {
                future = r;
                localResult = r.get();
                if (localResult == null) {
                    localResourceList.remove(localResult);
                }
                if (localResult != null) {
                    KLog.d(TAG, "final result:" + localResult.path);
                }
            }
        } catch (Exception e) {
            if (future != null) {
                future.cancel(true);
            }
            e.printStackTrace();
        } finally {
            KLog.d(TAG, "final localResourceList");
            // The finally block runs after the loop ends normally and also after the catch. In
            // both cases the callback gets true and "success", with whichever paths were rewritten
            // by then.
            ThreadUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onCopyResult(true, "success", localResourceList);
                    }
                }
            });
        }
    }


    /**
     * Callable that copies one resource into dstDir. It returns the same LocalResource object, or
     * null when the resource is null.
     */
    public static class CopyTask implements Callable<LocalResource> {
        public final LocalResource resource;
        public final String extension;
        public final File dstDir;
        public final int index;

        public CopyTask(LocalResource resource, String ext, File dstDir, int index) {
            this.resource = resource;
            this.extension = ext;
            this.dstDir = dstDir;
            this.index = index;
        }

        @Override
        public LocalResource call() throws Exception {
            if (resource != null) {
                String sourceUri = resource.path;
                KLog.d(TAG, index + " start sourceUri:" + sourceUri);
                if (sourceUri.startsWith("content://media")) {  // content uri 复制为本地文件
                    Uri uri = Uri.parse(sourceUri);
                    // The target is the directory plus the current milliseconds, an underscore,
                    // the index and the extension. For index 2 and extension ".jpg" that gives
                    // "<millis>_2.jpg".
                    String dstPath = dstDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + "_" + index + getFileExtension(sourceUri, extension);
                    boolean result = VersionCheck.copyUriToFile(uri, dstPath);
                    // When the copy fails, path keeps the original content URI and the resource is
                    // still returned.
                    if (result) {
                        resource.path = dstPath;
                        KLog.d(TAG, index + " end sourceUri:" + sourceUri + ",dstPath:" + dstPath);
                    }
                }
            }
            return resource;
        }
    }
}
