/*
 * Limits concurrent uploads to SAME_TIME_LOAD (5). uploadStart sends a task at once when fewer
 * than five requests are tracked; otherwise it parks the task in one of three waiting lists chosen
 * by priority. Every finished, failed or cancelled request calls startNextTask, which frees its
 * slot and starts the head of the highest non-empty list. Progress and results go to the callback
 * keyed by upload URL, and the same URL also keys requestQueue.
 */
package tv.athena.filetransfer.impl.uplaod

import java.io.File
import tv.athena.core.axis.Axis
import tv.athena.filetransfer.api.Prioritylevel
import tv.athena.filetransfer.api.UploadInfo
import tv.athena.filetransfer.impl.iface.FileTransferApi
import tv.athena.filetransfer.impl.iface.IDownloadRequestCallback
import tv.athena.filetransfer.impl.model.FileTransferTask
import tv.athena.filetransfer.impl.util.WellatoRepoprt
import tv.athena.filetransfer.impl.util.HttpUtil
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.MultipartBody
import tv.athena.http.api.callback.ICallback
import tv.athena.http.api.callback.IProgressListener
import tv.athena.klog.api.KLog

class UploadRequestManager {
    /**
     * The three lists are FIFO: startNextTask drains the high list first, then the middle list,
     * then this default one.
     */
    private val waitingQueue = ArrayList<FileTransferTask>()
    /**
     * Holds running requests keyed by URL; a second upload with the same URL replaces the earlier
     * entry.
     */
    private var requestQueue = LinkedHashMap<String, IRequest<String>>()
    private var waitingQueuePriority = ArrayList<FileTransferTask>()
    private var waitingQueueHighPri = ArrayList<FileTransferTask>()
    var callback: IDownloadRequestCallback

    constructor(callback: IDownloadRequestCallback) {
        this.callback = callback
    }

    /**
     * 开始下一个任务
     */
    private fun startNextTask(key: String) {
        // Frees the slot first so that uploadStart below sees room; when all three lists are
        // empty, removeAt(0) throws and the catch only logs it.
        requestQueue.remove(key)
        try {
            if (waitingQueueHighPri.size > 0) {
                uploadStart(waitingQueueHighPri.removeAt(0))
            } else if (waitingQueuePriority.size > 0) {
                uploadStart(waitingQueuePriority.removeAt(0))
            } else {
                uploadStart(waitingQueue.removeAt(0))
            }
        } catch (t: Throwable) {
            KLog.e(TAG, t.message ?: "")
        }
    }

    /**
     * 发起上传请求
     */
    private fun uploadRequest(uploadInfo: UploadInfo) {
        // 创建上传请求
        val multipartList = ArrayList<MultipartBody>()
        // Each part becomes a multipart body, defaulting to application/octet-stream and the form
        // name "file" when these are not set.
        uploadInfo.multipart.map {
            val file = File(it.mFile)
            val contentType = it.mContentType ?: "application/octet-stream"
            val name = it.mName ?: "file"

            multipartList.add(MultipartBody(contentType, name, it.mFileName, file))
        }

        WellatoRepoprt.reportStartTask(false)
        val request = Axis.getService(IHttpService::class.java)?.create(
                FileTransferApi::class.java)?.uploadFile(
                uploadInfo.url,
                multipartList,
                uploadInfo.params ?: HashMap<String, String>())

        // The request is tracked before enqueue, so its slot counts at once; if the HTTP service
        // is missing, request is null and nothing is tracked or sent.
        request?.let { requestQueue[uploadInfo.url] = it }
        request?.addHeaders(uploadInfo.header)
        request?.setProgressListener(object : IProgressListener {

            override fun onProgressChange(total: Long, current: Long) {
                // Gives an integer percentage: for example, current 512 of total 2048 gives
                // 512*100/2048 = 25.
                callback.onProgress(uploadInfo.url, (current * 100 / total).toInt())
            }
        })
        request?.enqueue(object : ICallback<String> {
            override fun onFailure(request: IRequest<String>, throwable: Throwable?) {
                callback.onError(uploadInfo.url, throwable?.message ?: "网络联接失败")
                startNextTask(uploadInfo.url)
                WellatoRepoprt.reportTaskFai(false)
            }

            override fun onResponse(response: IResponse<String>) {
                // A rejected status code is reported through onError and still frees the slot
                // through startNextTask.
                if (!HttpUtil.checkStatusCode(response.getStatusCode())) {
                    callback.onError(uploadInfo.url, "网络情况异常，http Status Code:" + response.getStatusCode())
                    startNextTask(uploadInfo.url)
                    return
                }
                callback.onSuccess(uploadInfo.url, response.getResult() ?: "后返回数据为空")
                startNextTask(uploadInfo.url)
                WellatoRepoprt.reportTaskSuc(false)
            }

        })

    }

    companion object {
        /**
         * 同时上传数
         */
        private const val SAME_TIME_LOAD = 5
        private var TAG = "UploadRequestManager"
    }

    /**
     * 取消上传
     */
    fun uploadCancel(url: String) {
        // Cancels the running request for this URL, if there is one, and then frees its slot so
        // the next waiting task can start.
        requestQueue.get(url)?.cancel()
        startNextTask(url)
    }

    /**
     * 开始上传任务
     */
    fun uploadStart(task: FileTransferTask): Boolean {
        task.uploadInfo?.let {
            // The queue full check uses requestQueue, which holds the uploads now running.
            if (requestQueue.size >= SAME_TIME_LOAD) {

                // Priority is read from task.downloadInfo; MIDDLE and HIGH go to their own lists,
                // and anything else, including null, goes to waitingQueue.
                when (task.downloadInfo?.priority) {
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
                // A queued task also returns true; false comes only when the task has no
                // uploadInfo.
                return true
            }
            // This runs only when a running slot is free.
            uploadRequest(it)
            return true
        }
        return false
    }
}
