/*
 * Downloads files over HTTP through the platform's IHttpService and writes each one into a ".tmp"
 * file next to its target, renaming it when the stream ends. At most five requests are kept in
 * requestQueue at a time, and further tasks wait in one of three lists chosen by priority. Every
 * outcome of a request's callback calls startNextTask, which drops the finished URL and starts the
 * next waiting task: high first, then middle, then the rest. Resumed downloads send a Range header
 * from the temp file's current length and append there, while fresh downloads overwrite the temp
 * file. All results reach IDownloadRequestCallback keyed by URL.
 */
package tv.athena.filetransfer.impl.download

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.RandomAccessFile

import tv.athena.core.axis.Axis
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.Prioritylevel
import tv.athena.filetransfer.impl.iface.FileTransferApi
import tv.athena.filetransfer.impl.iface.IDownloadRequestCallback
import tv.athena.filetransfer.impl.model.FileTransferTask
import tv.athena.filetransfer.impl.util.WellatoRepoprt
import tv.athena.filetransfer.impl.util.HttpUtil
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback
import tv.athena.klog.api.KLog

class DownloadRequestManager(var callback: IDownloadRequestCallback) {
    /**
     * Tasks whose priority is neither MIDDLE nor HIGH, including a null priority, are served last
     * and in first-in order.
     */
    private val waitingQueue = ArrayList<FileTransferTask>()
    /**
     * Running requests keyed by URL; its size is the concurrency check in startDownLoad, and a
     * second task with the same URL replaces the earlier entry.
     */
    private val requestQueue = LinkedHashMap<String, IRequest<InputStream>>()

    internal companion object {
        var TAG = "DownloadRequestManager"

        // Bytes read per call in both download loops.
        private val BUFFER = 2 * 1024
        // Once requestQueue holds this many entries, new tasks go to a waiting list instead of
        // starting.
        private val SAME_TIME_LOAD = 5
        // Suffix for the partial file; for example "/d/a.apk.tmp" is renamed to "/d/a.apk" on
        // success.
        private val TMP = ".tmp"
    }

    /**
     * MIDDLE-priority tasks, taken only when waitingQueueHighPri is empty.
     */
    private val waitingQueuePriority = ArrayList<FileTransferTask>()
    /**
     * HIGH-priority tasks, always taken first by startNextTask.
     */
    private val waitingQueueHighPri = ArrayList<FileTransferTask>()

    /**
     * Resumes a download from the bytes already in the temp file. For example, with 1000 bytes on
     * disk it asks for "bytes=1000-"; a 206 reply with content-length 4000 gives totalSize 5000,
     * the file is opened at offset 1000, and after one 2048-byte chunk progress is 3048, reported
     * as 60.
     */
    private fun downloadContinueRequest(info: DownloadInfo) {
        KLog.i(TAG, "start continue  download")
        val url = info.url
        val filePath = info.filePath
        val file = File(filePath)
        // mkdirs also creates missing parent directories; its result is not checked.
        if (file.exists().not()) {
            file.mkdirs()
        }
        val fileOutPath = filePath + File.separator + info.fileName
        var tmpFile = File(fileOutPath + TMP)
        var downloadLength: Long = 0
        if (tmpFile.exists()) {
            downloadLength = tmpFile.length()
            KLog.i(TAG, "downloadLength:$downloadLength")
        }
        url?.let {
            KLog.d(TAG, "downlaod:$it")
            Axis.getService(IHttpService::class.java)?.create(FileTransferApi::class.java)
                ?.downloadContinueFile(it, "bytes=$downloadLength-")?.apply {
                    var randomAccessFile: RandomAccessFile? = null
                    enqueue(object : ICallback<InputStream> {
                        override fun onFailure(request: IRequest<InputStream>, t: Throwable?) {
                            callback.onError(url, t?.message ?: "网络链接失败！")
                            startNextTask(url)
                        }

                        override fun onResponse(response: IResponse<InputStream>) {
                            KLog.i(TAG, "网络情况异常，http Status Code:${response.getStatusCode()}")
                            if (!HttpUtil.checkStatusCode(response.getStatusCode())) {
                                callback.onError(url, "网络情况异常，http Status Code:${response.getStatusCode()}")
                                startNextTask(url)
                                return
                            }
                            // A 200 reply carries the whole file, so it is written from the start.
                            if (response.getStatusCode() == 200) {
                                downloadLength = 0L
                            }
                            // A missing content-length counts as 0, so with no partial file the
                            // total is 0 and the task is rejected just below.
                            val totalSize = (response.getHeader("content-length")?.toLong() ?: 0L) + downloadLength
                            KLog.i(TAG, "totalSize:$totalSize")
                            if (totalSize == 0L) {
                                callback.onError(url, "下载文件大小异常")
                                startNextTask(url)
                                return
                            }
                            // An empty body with a nonzero total means the temp file already holds
                            // the whole file, so it is renamed without reading.
                            if (response.getHeader("content-length")?.toLong() == 0L) {
                                tmpFile.renameTo(File(fileOutPath))
                                callback.onSuccess(url, fileOutPath)
                                startNextTask(url)
                                return
                            }
                            if (totalSize < downloadLength) {

                                tmpFile.delete()
                                tmpFile = File(fileOutPath + TMP)

                            } else {
                                // Mode "rwd" writes file content through to storage on each write,
                                // and seek places the next write right after the bytes kept from
                                // before.
                                randomAccessFile = RandomAccessFile(tmpFile, "rwd")
                                //进度条进度，从刚才下载到达的进度继续开始
                                randomAccessFile?.seek(downloadLength)
                            }
                            val inputStream = response.getResult()
                            if (inputStream == null) {
                                randomAccessFile?.close()
                                callback.onError(url, "文件读写流异常！")
                                startNextTask(url)
                                return
                            }
                            val b = ByteArray(BUFFER)
                            var len = 0
                            // Progress starts at the bytes already on disk, so the reported
                            // percentage covers the whole file, not just this reply.
                            var progress = downloadLength.toLong()
                            try {
                                // A null body is reported above, so the loop ends at end of stream,
                                // through cancellation or an exception.
                                while ((if (inputStream != null) {
                                        len = inputStream.read(b, 0, BUFFER)
                                        len
                                    } else {
                                        len
                                    }) != -1) {
                                    // On cancel the callback gets neither onError nor onSuccess;
                                    // the temp file is kept for a later resume, and finally still
                                    // closes both streams.
                                    if (this@apply.isCanceled()) {
                                        startNextTask(url)
                                        return
                                    }
                                    randomAccessFile?.write(b, 0, len)
                                    progress += len
                                    if (totalSize != 0L) {
                                        KLog.i(TAG, "progress:$progress   totalSize:$totalSize")
                                        // 100 * progress is computed as a Long before dividing, so
                                        // large files do not overflow an Int before the percentage
                                        // is taken.
                                        callback.onProgress(url, (100 * progress / totalSize).toInt())
                                    }
                                }
                            } catch (e: Throwable) {
                                callback.onError(url, e.message ?: "文件读写流异常！")
                                KLog.e(TAG, { e })
                                startNextTask(url)
                                return
                            } finally {
                                inputStream?.close()
                                randomAccessFile?.close()
                            }
                            // The final name appears only after the loop reaches end of stream
                            // without an exception.
                            tmpFile.renameTo(File(fileOutPath))
                            callback.onSuccess(url, fileOutPath)
                            startNextTask(url)
                        }
                    })
                    // Stored after enqueue so cancelTask can find the request by its URL.
                    requestQueue[url] = this
                }
        }


    }

    /**
     * Starts a download from byte zero, reports the start to WellatoRepoprt, and reports success
     * or failure there on most outcomes.
     */
    private fun downloadRequest(info: DownloadInfo) {
        KLog.i(TAG, "start download")
        val url = info.url
        val filePath = info.filePath
        val file = File(filePath)
        if (file.exists().not()) {
            file.mkdirs()
        }
        // 临时文件
        val fileOutPath = filePath + File.separator + info.fileName
        val tmpFile = File(fileOutPath + TMP)
        WellatoRepoprt.reportStartTask(true)

        url?.let {
            Axis.getService(IHttpService::class.java)?.create(FileTransferApi::class.java)?.downloadFile(it)
                ?.apply {
                    KLog.d(TAG, "-------> HeaderUrl:${this.getUrl()}")
                    enqueue(object : ICallback<InputStream> {
                        override fun onFailure(request: IRequest<InputStream>, t: Throwable?) {
                            callback.onError(url, t?.message ?: "网络联接失败！")
                            startNextTask(url)
                            WellatoRepoprt.reportTaskFai(true)
                        }

                        override fun onResponse(response: IResponse<InputStream>) {
                            var length: Long? = null
                            var bufferOutputStream: BufferedOutputStream? = null
                            var inputStream: InputStream? = null
                            var progress = 0L
                            try {
                                KLog.e("Download:", "code:${response.getStatusCode()}")
                                if (!HttpUtil.checkStatusCode(response.getStatusCode())) {
                                    callback.onError(url, "网络情况异常，http Status Code:${response.getStatusCode()}")
                                    startNextTask(url)
                                    return
                                }
                                // Null when the header is missing; the download still runs, but no
                                // progress is reported.
                                length = response.getHeader("content-length")?.toLong()
                                inputStream = response.getResult()
                                if (inputStream == null) {
                                    callback.onError(url, "文件读写流异常！")
                                    startNextTask(url)
                                    WellatoRepoprt.reportTaskFai(true)
                                    return
                                }
                                // FileOutputStream without append truncates any earlier temp file,
                                // so partial data from a prior attempt is discarded.
                                bufferOutputStream = BufferedOutputStream(FileOutputStream(tmpFile))
                                val b = ByteArray(BUFFER)
                                var len: Int = 0
                                while ((if (inputStream != null) {
                                        len = inputStream.read(b, 0, BUFFER)
                                        len
                                    } else len) != -1) {
                                    // Cancellation returns without onError, onSuccess or any
                                    // report call; finally closes both streams.
                                    if (this@apply.isCanceled()) {
                                        startNextTask(url)
                                        return
                                    }
                                    bufferOutputStream.write(b, 0, len)
                                    progress += len
                                    if (length != null && length != 0L) {
                                        // For example, with length 10000, progress after 4096
                                        // bytes is reported as 40.
                                        callback.onProgress(url, (100 * progress / length).toInt())
                                    }
                                }
                            } catch (e: Throwable) {
                                callback.onError(url, e.message ?: "")
                                startNextTask(url)
                                WellatoRepoprt.reportTaskFai(true)
                                return
                            } finally {
                                inputStream?.close()
                                bufferOutputStream?.close()
                            }
                            // The rename happens after finally has flushed and closed the buffered
                            // stream, so the final file holds all written bytes.
                            tmpFile.renameTo(File(fileOutPath))
                            callback.onSuccess(url, fileOutPath)
                            startNextTask(url)
                            WellatoRepoprt.reportTaskSuc(true)
                        }
                    })
                    requestQueue[url] = this
                }
        }

    }

    /**
     * Frees the slot held by url and starts the head of the first non-empty waiting list. When all
     * lists are empty, removeAt(0) on waitingQueue throws IndexOutOfBoundsException, which is
     * caught and logged; that is how an idle manager stops.
     */
    internal fun startNextTask(url: String?) {
        requestQueue?.remove(url)
        try {
            if (waitingQueueHighPri.size > 0) {
                // One slot was just freed, so startDownLoad normally starts this task rather than
                // putting it back in a list.
                startDownLoad(waitingQueueHighPri.removeAt(0))
            } else if (waitingQueuePriority.size > 0) {
                startDownLoad(waitingQueuePriority.removeAt(0))
            } else {
                startDownLoad(waitingQueue.removeAt(0))
            }
        } catch (t: Throwable) {
            KLog.e(TAG, t.message ?: "")
        }
    }

    /**
     * Cancels and forgets the running request for the task's URL; it returns true for any non-null
     * task, even when no request is running. The waiting lists are not touched, so a task still
     * waiting will start later.
     */
    fun cancelTask(task: FileTransferTask?): Boolean {
        task?.let {
            requestQueue[it.url]?.cancel()
            requestQueue.remove(it.url)
            return true
        }
        return false
    }

    /**
     * Builds the same temp path as the download methods and deletes it only when it is a regular
     * file.
     */
    fun deleteTempFile(filePath: String?, fileName: String?) {
        val localFileName = filePath + File.separator + fileName
        val tempFile = File("$localFileName$TMP")
        if (tempFile.exists() && tempFile.isFile) {
            tempFile.delete()
        }
    }

    /**
     * Returns false only when the task or its downloadInfo is null; it returns true both when the
     * task is queued and when it starts.
     */
    fun startDownLoad(task: FileTransferTask?): Boolean {
        task?.apply {
            downloadInfo?.apply {
                // 最多放5个任务,其他放等待队列
                if (requestQueue.size >= SAME_TIME_LOAD) {
                    val taskPriority = task?.downloadInfo?.priority
                    when (taskPriority) {
                        Prioritylevel.MIDDLE -> {
                            waitingQueuePriority.add(task)
                        }
                        Prioritylevel.HIGH -> {
                            waitingQueueHighPri.add(task)
                        }
                        else -> {
                            waitingQueue.add(task)
                        }
                    }
                    return@startDownLoad true
                }

                KLog.d(TAG, "start task ====== ")
                // A false isContinuing starts a fresh download that overwrites the temp file; a
                // true value resumes from it.
                if (!task.downloadInfo?.isContinuing!!) {
                    KLog.d(TAG, "start download--------${task.downloadInfo?.isContinuing}")
                    downloadRequest(this)
                    return@startDownLoad true
                }
                downloadContinueRequest(this)
                return@startDownLoad true
            }
        }
        return false
    }

}
