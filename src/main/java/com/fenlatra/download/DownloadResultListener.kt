/*
 * Bridges the base listener's download callbacks to a suspended coroutine by resuming a stored
 * continuation with a status, url and progress triple. The caller must assign continuation before
 * any callback fires.
 */
package com.fenlatra.download

import com.dralavo.storage.downloader.DownloadResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Turns the download callbacks into a coroutine result: status 0 on progress, 1 on success, 2 on
 * failure, with url and progress.
 */
class DownloadResultListener : BaseDownloadListener<DownloadResult<Any>>() {

    /**
     * A coroutine continuation may be resumed only once, so whichever of the three callbacks
     * arrives first consumes it. Reading it before assignment throws.
     */
    lateinit var continuation: Continuation<Triple<Int, String, Long>>

    override fun onProgress(obj: Any?, result: DownloadResult<Any>?) {
        super.onProgress(obj, result)
        // A null result is ignored and the continuation stays suspended.
        if (result != null) {
            continuation.resume(Triple(0, result.url, result.progress))
        }
    }

    override fun onSuccess(obj: Any?, result: DownloadResult<Any>?) {
        super.onSuccess(obj, result)
        if (result != null) {
            continuation.resume(Triple(1, result.url, result.progress))
        }
    }

    override fun onError(obj: Any?, result: DownloadResult<Any>?) {
        super.onError(obj, result)
        if (result != null) {
            continuation.resume(Triple(2, result.url, result.progress))
        }
    }
}
