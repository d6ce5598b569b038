/*
 * Fans download events out to every registered callback whose downloader has the same URL, posting
 * each call to the main thread. Two downloaders registered for one URL both receive every event,
 * and the callbacks run on the main looper in the order posted.
 */
package com.lib.download.kt

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

object CallbackDispatcher : FileDownloader.Callback {

    val scope = CoroutineScope(Dispatchers.IO)
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The concurrent map allows entries to change while an event iterates over it.
     */
    val listeners = ConcurrentHashMap<FileDownloader, FileDownloader.Callback>()

    override fun onProgress(url: String, downloadedBytes: Long, totalBytes: Long) {
        listeners.forEach { (downloader, callback) ->
            if (downloader.url == url) {
                mainHandler.post {
                    callback.onProgress(url, downloadedBytes, totalBytes)
                }
            }
        }
    }

    override fun onError(url: String, e: Exception) {
        listeners.forEach { (downloader, callback) ->
            if (downloader.url == url) {
                mainHandler.post {
                    callback.onError(url, e)
                }
            }
        }
    }

    override fun onComplete(url: String) {
        listeners.forEach { (downloader, callback) ->
            if (downloader.url == url) {
                mainHandler.post {
                    callback.onComplete(url)
                }
            }
        }
    }
}
