/*
 * Downloads online images for selectable resources with RxJava and keeps at most one running
 * download per tag, where a tag is derived from the target file path. startDownload resolves the
 * path and then takes one of three routes: it reports success at once if the file already exists,
 * it joins a running task, or it subscribes a DownloadObserver that records the disposable and the
 * requesting position. The positions stored for a tag act as a reference count, and
 * releaseOnlineResource drops one and cancels the task only when none remain. Results fan out to
 * the registered DownloadListeners, and a success also posts an EventRecord on the default
 * EventBus.
 */
package com.yy.bimodule.resourceselector.resource.download

import android.text.TextUtils
import com.dralavo.commonutil.util.KeyUtil
import com.dralavo.storage.downloader.DownloadFacade
import com.dralavo.storage.downloader.DownloadResult
import com.dralavo.storage.downloader.RequestException
import com.dralavo.storage.downloader.util.SchedulerTransformers
import com.yy.bimodule.resourceselector.resource.ResourceSelectorService
import com.yy.bimodule.resourceselector.resource.loader.LocalResource
import app.event.EventRecord
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.net.URLConnection
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import org.greenrobot.eventbus.EventBus
import tv.athena.core.axis.Axis

object OnlineImageDownloadService {

    /**
     * Running downloads keyed by tag. An entry exists from onSubscribe until cancelTask or
     * clearAll, and isTaskRunning checks only for that entry.
     */
    private val downloadTasks: MutableMap<String, Disposable> = Collections.synchronizedMap(HashMap<String, Disposable>())
    private val downloadListeners: MutableList<DownloadListener<LocalResource>> = Collections.synchronizedList(ArrayList())
    /**
     * Item positions waiting on each tag. The entry for a tag is removed on success or failure and
     * shrunk by releasePosition.
     */
    private val positionsByTag: MutableMap<String, MutableSet<Int>> = Collections.synchronizedMap(HashMap<String, MutableSet<Int>>())


    private fun putTask(key: String, disposable: Disposable) {
        synchronized(downloadTasks) {
            downloadTasks[key] = disposable
        }
    }

    /**
     * Creates the set on first use, so adding the same position twice stores it once.
     */
    private fun addPosition(key: String, position: Int) {
        synchronized(positionsByTag) {
            var positions = positionsByTag[key]
            if (null == positions) {
                positions = HashSet()
            }
            positions.add(position)
            positionsByTag[key] = positions
        }
    }

    fun isTaskRunning(downloadTag: String): Boolean {
        val containsKey: Boolean
        synchronized(downloadTasks) {
            containsKey = downloadTasks.containsKey(downloadTag)
        }
        return containsKey
    }

    /**
     * Drops all positions, then disposes every task before emptying the map. Listeners stay
     * registered and are not notified here.
     */
    fun clearAll() {
        synchronized(positionsByTag) {
            positionsByTag.clear()
        }
        synchronized(downloadTasks) {
            downloadTasks.forEach {
                disposeTask(it.key)
            }
            downloadTasks.clear()
        }
    }

    /**
     * Resolves the path the same way startDownload does and writes it back, so the tag matches the
     * one used when the download started.
     */
    fun releaseOnlineResource(position: Int, localResource: LocalResource?) {
        localResource?.run {
            if (this.isFromOnline && onLineImage != null) {
                val path: String?
                if (!TextUtils.isEmpty(onLineImage.path)) {
                    path = onLineImage.path
                } else {
                    val service = Axis.getService(ResourceSelectorService::class.java)
                    path = service?.createPath(onLineImage.id, onLineImage.url!!)
                }
                onLineImage.path = path
                val tag = KeyUtil.keyOf(path)

                // Example: with positions {2, 5} for a tag, releasing 2 leaves {5} and the
                // download keeps running. Releasing 5 then leaves an empty set and the task is
                // cancelled.
                val toCancel = releasePosition(tag, position)
                if (toCancel)
                    cancelIfRunning(tag)
            }
        }
    }

    private fun cancelIfRunning(key: String) {
        if (isTaskRunning(key))
            cancelTask(key)
    }

    private fun cancelTask(key: String) {
        synchronized(downloadTasks) {
            disposeTask(key)
            downloadTasks.remove(key)
        }
    }

    /**
     * Only disposes the task. Callers hold the downloadTasks lock and remove the entry themselves.
     */
    private fun disposeTask(key: String?) {
        if (key != null && downloadTasks.containsKey(key)) {
            val disposable = downloadTasks[key]
            if (disposable != null && !disposable.isDisposed) {
                disposable.dispose()
            }
        }
    }

    private fun clearPositions(key: Any) {
        synchronized(positionsByTag) {
            positionsByTag.remove(key)
        }
    }

    /**
     * Returns true when no position is left, including when the tag has no entry at all. Releasing
     * an unknown tag therefore still lets the caller cancel a running task. An emptied set stays
     * in the map.
     */
    private fun releasePosition(key: String, position: Int): Boolean {
        synchronized(positionsByTag) {
            var positions = positionsByTag[key]
            if (null == positions) {
                positions = HashSet()
            }
            if (positions.isNotEmpty()) {
                positions.remove(position)
            }
            return positions.size == 0
        }
    }

    /**
     * Returns the tag used in listener callbacks. It returns an empty string when the resource is
     * not an online image, and then nothing is started or notified.
     */
    fun startDownload(position: Int, localResource: LocalResource): String {
        var tag = ""
        if (localResource.isFromOnline && localResource.onLineImage != null) {
            val path: String?
            if (!TextUtils.isEmpty(localResource.onLineImage.path)) {
                path = localResource.onLineImage.path
            } else {
                val service = Axis.getService(ResourceSelectorService::class.java)
                path = service?.createPath(localResource.onLineImage.id, localResource.onLineImage.url!!)
            }
            localResource.onLineImage.path = path
            tag = KeyUtil.keyOf(path)
            // The path must be non-null here; if neither the image nor the service supplies one,
            // the !! throws.
            val path1 = File(path!!)
            // 已下载完成
            if (path1.isFile && path1.exists()) {
                // The file is already on disk, so the code marks it done, exposes it as the
                // resource path and reports success without recording the position.
                localResource.onLineImage.status = 1
                localResource.path = localResource.onLineImage.path
                notifyDownloadSucceeded(tag, localResource)
            } else {
                // 正在下载中
                if (isTaskRunning(tag)) {
                    // Another caller already started this tag, so this position is registered too.
                    // Releasing only one of the two then does not cancel the shared download.
                    localResource.onLineImage.status = 0
                    addPosition(tag, position)
                    notifyDownloadStarted(tag, localResource)
                } else {
                    // 开始下载
                    DownloadFacade.observeDownload(localResource.onLineImage.url, path)
                            .onErrorReturn {
                                // 出错后, 返回失败结果
                                DownloadResult<Any>(
                                        path,
                                        localResource.onLineImage.url,
                                        2,
                                        0,
                                        0,
                                        RequestException.fromThrowable(it)
                                )
                            }.map {
                                // Errors from the download stream were turned into a status 2
                                // result by onErrorReturn, so failures reach onNext rather than
                                // onError. Each result is wrapped here, before the scheduler
                                // transformer.
                                val resultWrap = RequestResultWrap()
                                resultWrap.requestResult = it
                                if (it.status == 1) {
                                    // Size and MIME type are read only for a finished result whose
                                    // file is present; otherwise they stay 0 and null.
                                    File(path).apply {
                                        if (this.isFile && this.exists()) {
                                            resultWrap.fileLength = this.length()
                                            resultWrap.mimeType = URLConnection.guessContentTypeFromName(this.name)
                                        }
                                    }
                                }
                                resultWrap
                            }.compose(SchedulerTransformers.applyIoToMain())
                            .subscribe(DownloadObserver(tag, localResource, position))
                }
            }
        }
        return tag
    }

    /**
     * Ignores a listener that is already registered, so each listener is called at most once per
     * event.
     */
    fun addDownloadListener(downloadListener: DownloadListener<LocalResource>) {
        synchronized(downloadListeners) {
            if (downloadListeners.contains(downloadListener)) {
                // do nothing
            } else {
                downloadListeners.add(downloadListener)
            }
        }
    }

    fun removeDownloadListener(downloadListener: DownloadListener<LocalResource>) {
        synchronized(downloadListeners) {
            if (downloadListeners.contains(downloadListener)) {
                downloadListeners.remove(downloadListener)
            }
        }
    }

    /**
     * Callbacks run while the list lock is held, so another thread that adds or removes a listener
     * waits until delivery ends.
     */
    fun notifyDownloadStarted(tag: Any?, localResource: LocalResource) {
        val downloadListeners = downloadListeners
        synchronized(downloadListeners) {
            downloadListeners.forEach {
                it.onDownloadStart(tag, localResource)
            }
        }
    }

    fun notifyDownloadFailed(tag: Any?, localResource: LocalResource, t: Throwable?) {
        // Positions for the tag are dropped before the listeners run because the task has ended.
        // The tag must be non-null.
        clearPositions(tag!!)

        val downloadListeners = downloadListeners
        synchronized(downloadListeners) {
            downloadListeners.forEach {
                it.onDownloadFailed(tag, localResource, t)
            }
        }
    }

    fun notifyDownloadSucceeded(tag: Any?, localResource: LocalResource) {
        clearPositions(tag!!)

        val downloadListeners = downloadListeners
        synchronized(downloadListeners) {
            downloadListeners.forEach {
                it.onDownloadSuccess(tag, localResource)
            }

            // Posted once per success, after all listeners have run. It uses the length and MIME
            // type that onNext set on the resource; for a file found already on disk, these keep
            // whatever values the resource held.
            EventBus.getDefault().post(EventRecord(localResource.onLineImage.id, localResource.onLineImage.url, localResource.onLineImage.path, localResource.fileLength, localResource.mimeType))
        }
    }


    /**
     * Bridges one download stream to the shared state. Its tag, resource and position are fixed
     * for its whole lifetime.
     */
    class DownloadObserver(
            private val tag: String,
            private val resource: LocalResource,
            private val position: Int) : Observer<RequestResultWrap> {

        override fun onComplete() {
        }

        /**
         * Runs at subscription, before any result arrives. The task is therefore visible to
         * isTaskRunning, and the position is counted, before the first onNext.
         */
        override fun onSubscribe(disposable: Disposable) {
            // 注册下载任务以便停止任务
            putTask(tag, disposable)
            resource.onLineImage.status = 0
            addPosition(tag, position)
            notifyDownloadStarted(tag, resource)
        }

        override fun onNext(resultWrap: RequestResultWrap) {
            // Status 0 means in progress and 1 means done; anything else counts as failed, which
            // covers the 2 used by onErrorReturn.
            when (resultWrap.requestResult?.status) {
                // 下载中
                0 -> {
                    resultWrap.requestResult?.run {
                        resource.onLineImage.status = 0
                    }
                }

                // 下载成功
                1 -> {
                    // The task is removed first, so a listener that calls startDownload sees no
                    // running task and finds the file on disk instead.
                    cancelTask(tag)
                    resultWrap.requestResult?.run {
                        resource.onLineImage.status = 1
                        resource.path = resource.onLineImage.path
                        resource.fileLength = resultWrap.fileLength
                        resource.mimeType = resultWrap.mimeType
                        notifyDownloadSucceeded(tag, resource)
                    }
                }

                // 下载失败
                else -> {
                    // The task is removed before notifying, so a listener that calls startDownload
                    // is not treated as joining the failed task.
                    cancelTask(tag)
                    resultWrap.requestResult?.run {
                        resource.onLineImage.status = 2
                        notifyDownloadFailed(tag, resource, this.error)
                    }
                }
            }
        }

        /**
         * Only removes the task. Positions are kept and listeners are not told.
         */
        override fun onError(throwable: Throwable) {
            cancelTask(tag)
        }
    }

    /**
     * Carries the download result together with the file size and MIME type measured inside map.
     */
    data class RequestResultWrap(var requestResult: DownloadResult<*>? = null, var mimeType: String? = null, var fileLength: Long = 0)
}
