/*
 * Runs a downloader's blocking download on the IO dispatcher, suspending the caller until it ends,
 * with events routed through CallbackDispatcher.
 */
package com.lib.download.kt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DownloadTaskManager {

    suspend fun submitTask(downloader: FileDownloader, callback: CallbackDispatcher) {
        withContext(Dispatchers.IO) {
            downloader.download(callback)
        }
    }
}
