package com.fenlatra.net

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import tv.athena.klog.api.KLog

/**
 * Runs the request block and turns any failure into an error response with code -925.
 */
suspend inline fun <T> apiCall(crossinline block: suspend CoroutineScope.() -> Rsp<T>): Rsp<T> {
    return coroutineScope {
        // Any throwable, cancellation included, becomes a Rsp with code -925 and never propagates
        // to the caller.
        kotlin.runCatching {
            block()
        }.onFailure {
            KLog.e("NetViewModel", "request error", it)
        }.getOrElse { Rsp(code = -925, msg = it.toString()) }
    }
}
