/*
 * Tracks a batch of downloads and reports one verdict once every URL has finished. URLs wait in
 * waitQueue until complete or fail removes them. The first removal of a URL fires its per-file
 * callback, and a failure is also recorded in failQueue. After each attempt, an empty queue
 * triggers onComplete with either success or the list of failed URLs.
 */
package tv.athena.filetransfer.impl.group

import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.IMultipleFileTransferCallback
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock

/**
 * 一个下载Group任务
 */
class DownloadTaskGroup(
    downloadInfoList: List<DownloadInfo>,
    private var callback: IMultipleFileTransferCallback
) {

    /**
     * Keyed by URL, so when the input repeats a URL only its last DownloadInfo is kept.
     */
    private val waitQueue = mutableMapOf<String, DownloadInfo>()
    private val failQueue = arrayListOf<String>()
    private val mLock = ReentrantReadWriteLock(true)

    init {
        downloadInfoList.forEach {
            waitQueue[it.url] = it
        }
    }

    /**
     * Returns null for a URL already removed, so a repeated complete or fail call skips the
     * per-file callback.
     */
    private fun popDownloadInfo(url: String): DownloadInfo? = mLock.writeLock().withLock {
        return@withLock waitQueue.remove(url)
    }

    private fun tryCompleteGroup() {
        if (waitQueue.isEmpty()) {
            if (failQueue.isEmpty()) {
                callback.onComplete(true, mutableListOf())
            } else {
                callback.onComplete(false, failQueue)
            }
        }
    }

    fun complete(url: String, filePath: String) {
        popDownloadInfo(url)?.let {
            callback.onSingleComplete(url, filePath)
        }
        tryCompleteGroup()
    }

    fun fail(url: String, code: Int, errorInfo: String) {
        popDownloadInfo(url)?.let {
            callback.onSingleFail(url, code, errorInfo)
            failQueue.add(url)
        }
        tryCompleteGroup()
    }

    /**
     * Progress for a URL that has already finished, or that was never in the group, is dropped.
     */
    fun progress(url: String, progress: Int) {
        val info = mLock.read {
            return@read waitQueue[url]
        }
        info?.let {
            callback.onSingleProgressChange(url, progress)
        }
    }

}
