/*
 * Tracks active file transfers keyed by URL and hands each request to a download or upload
 * manager. Every outcome goes to SendMessageClient as a numeric code plus data. Both managers
 * share one callback object, so progress, success and errors from either kind of transfer reach
 * the client through send. createTask registers a task and takes a CPU wake lock when it first
 * sees a URL, and deleteTask removes it and releases the lock. A pause keeps the task only for
 * resumable downloads; any other pause falls through to cancelTask. continuing simply reruns
 * createTask on the stored task.
 */
package tv.athena.filetransfer.impl.download

import tv.athena.filetransfer.impl.iface.IDownloadRequestCallback
import tv.athena.filetransfer.impl.iface.IFileTransferCenter
import tv.athena.filetransfer.impl.iface.IFileTransferProcessCallback
import tv.athena.filetransfer.impl.iface.SendMessageClient
import tv.athena.filetransfer.impl.model.FileTransferTask
import tv.athena.filetransfer.impl.uplaod.UploadRequestManager
import tv.athena.klog.api.KLog

class FileTransferCenter(private val callBack: IFileTransferProcessCallback, var listener: SendMessageClient) :
    IFileTransferCenter {

    /**
     * Holds one entry per URL; while an entry exists, createTask leaves it in place and takes no
     * second wake lock.
     */
    private val tasks = mutableMapOf<String, FileTransferTask>()


    // 回调码：1005 进度，1006 成功，1007 错误
    private val iDownloadRequestCallback = object : IDownloadRequestCallback {
        override fun onError(url: String, error: String) {
            send(url, 1007, error)
        }

        override fun onProgress(url: String, progress: Int) {
            send(url, 1005, progress)
        }

        override fun onSuccess(url: String, response: String) {
            send(url, 1006, response)
        }
    }

    private val downloadRequestManager: DownloadRequestManager? =
        DownloadRequestManager(iDownloadRequestCallback)

    private val uploadRequestManager: UploadRequestManager? =
        UploadRequestManager(iDownloadRequestCallback)


    override fun pauseTask(url: String) {
        // 1.先判断是否存在任务队列 tasks 中
        val task: FileTransferTask? = tasks[url]

        // 断点续传任务（2001 为下载任务）
        if (task?.type == 2001 && task.downloadInfo?.isContinuing == true) {
            KLog.i("FileTransferCenter", "暂停任务")

            val cancel: Boolean =
                downloadRequestManager?.cancelTask(task) ?: false
            // 1003 为暂停状态
            task.status = 1003
            send(url, 1003, cancel)

        } else { // 非断点续传任务
            KLog.i("FileTransferCenter", "上传或者不支持断点续传任务只能取消")
            // Uploads, non-resumable downloads and unknown URLs are cancelled and removed, so a
            // later continuing call on them reports that the task does not exist.
            this.cancelTask(url)
        }

    }

    override fun cancelTask(url: String) {
        // 1.先判断是否存在任务队列 tasks 中
        val task: FileTransferTask? = tasks[url]

        // Stays false unless the download manager reports a cancel; for example, an unknown URL
        // still gets 1004 with false.
        var cancel = false
        when {
            task?.type == 2001 -> {
                //2.取消任务
                cancel =
                    downloadRequestManager?.cancelTask(task) ?: false
                //3.删除任务
                this.deleteTask(task.url, true)
            }
            task?.type == 2002 -> {
                uploadRequestManager?.uploadCancel(url)
                this.deleteTask(task.url, false)
            }
        }
        // 1004 为取消结果
        send(url, 1004, cancel)
    }

    /**
     * 任务继续下载
     */
    override fun continuing(url: String) {
        val task = tasks[url]
        if (task == null) {
            send(url, 1007, "任务不存在,无法继续执行任务，请尝试开始任务。")
        } else {
            // Because the task is still registered, createTask skips the wake lock and only
            // restarts the transfer.
            this.createTask(task)
        }

    }

    private fun send(url: String, code: Int, data: Any) {
        listener.sendMessage(url, code, data)
    }


    /**
     * Every wake lock acquire in createTask is paired with this release; uploads are removed here
     * without touching temp files.
     */
    override fun deleteTask(url: String, cancelFile: Boolean) {
        // Acting only on registered URLs keeps a repeated delete from releasing the wake lock a
        // second time.
        if (tasks[url] != null) {
            callBack.releaseCpuWakeLock()
            if (cancelFile) {
                // 文件路径
                val filePath = tasks[url]?.downloadInfo?.filePath
                // 文件名
                val fileName = tasks[url]?.downloadInfo?.fileName
                downloadRequestManager?.deleteTempFile(filePath, fileName)
            }
            tasks.remove(url)
        }

    }

    override fun createTask(task: FileTransferTask) {
        KLog.i("FileTransferCenter", "createTask ....")
        // 判断这个任务是否已存在 tasks中
        if (tasks[task.url] == null) {
            callBack.acquireCpuWakeLock()
            tasks[task.url] = task
        }
        // A task of any other type sends 1001 with false and starts nothing.
        val startFile  = when {
            task.type == 2001 -> {
                KLog.i("FileTransferCenter", "download  start ....")
                downloadRequestManager?.startDownLoad(task) ?: false
            }
            task.type == 2002 -> {
                uploadRequestManager?.uploadStart(task) ?: false
            }
            else -> false
        }
        // 1001 为任务创建结果
        send(task.url, 1001, startFile)
    }


}
