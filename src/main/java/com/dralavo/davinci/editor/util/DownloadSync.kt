/*
 * Turns the callback-based DeBitmapLoader.load into a suspending function, so a coroutine can wait
 * for one URL to finish loading. The success or failure callback resumes the coroutine with a
 * DownloadInfo. Failures come back as a value and are never thrown.
 */
package com.dralavo.davinci.editor.util

import com.dralavo.davinci.util.DeBitmapLoader
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.athena.klog.api.KLog

/**
 * 下载文件，将异步的接口改为同步
 *
 */
suspend fun download(tag: Any, url: String): DownloadInfo {
    KLog.e("DownloadSync", "download url:$url")

    return suspendCancellableCoroutine { cont ->
        DeBitmapLoader.load(tag, url, object : DeBitmapLoader.LoadCallback {

            override fun onSuccess(url: String, filepath: String) {
                val result = DownloadInfo(
                    DownloadInfo.STATUS_SUCCESS,
                    url, filepath, 100, "success"
                )
                KLog.e("DownloadSync", "resume url:$url")

                // Resuming a continuation twice throws an exception, so the isActive check skips a
                // late or repeated callback.
                if (cont.isActive) {
                    cont.resume(result)
                }
            }

            override fun onFailure2(url: String, e: Exception) {
                val result = DownloadInfo(
                    DownloadInfo.STATUS_FAILED,
                    url, null, 100, "failed,error:$e"
                )
                if (cont.isActive) {
                    cont.resume(result)
                }
            }

            // Progress updates are ignored, and both results report progress as 100.
            override fun onProgress(url: String, i: Int) {

            }
        })
    }
}
