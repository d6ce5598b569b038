/*
 * Implements the file-transfer service by sending each request to a separate service through
 * ClientMessageManager, as a Bundle tagged with a MessageDef code. init binds that connection and
 * unInit unbinds it, so requests are meant to come between the two. Each upload or download first
 * registers a callback keyed by URL, and the returned flag decides between sending the request and
 * failing the caller at once with ErrorCode.EXITED. Pause, cancel and continue only send the URL
 * with a status code, and continuing may register a callback first.
 */
package tv.athena.filetransfer.impl

import android.os.Bundle

import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.AxisLifecycle
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.ErrorCode
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.api.IFileTransferService
import tv.athena.filetransfer.api.IMultipleFileTransferCallback
import tv.athena.filetransfer.api.UploadInfo
import tv.athena.filetransfer.impl.constants.MessageDef
import tv.athena.filetransfer.impl.group.DownloadTaskGroup
import tv.athena.filetransfer.impl.util.ClientMessageManager
import tv.athena.klog.api.KLog

@ServiceRegister(serviceInterface = IFileTransferService::class)
class FileTransferService : IFileTransferService, AxisLifecycle {
    companion object {
        private const val TAG = "DownloadService"

    }

    override fun init() {
        //连接下载进程服务
        KLog.i(TAG, "--------------------FileTransferService init --------------")
        ClientMessageManager.bindService()
    }

    override fun unInit() {
        ClientMessageManager.unbindService()
    }



    override fun downloadFile(downloadInfo: DownloadInfo, callback: IFileTransferCallback) {

        // Registration comes before any send, and the returned flag, not the send, decides whether
        // this call starts a transfer.
        val isFirst = ClientMessageManager.addIFileTransferCallback(downloadInfo.url, callback)

        if (isFirst) {
            val bundle = Bundle()
            bundle.putParcelable(MessageDef.BUNDLE_SEND_DOWNLOAD, downloadInfo)
            ClientMessageManager.sendMessageToService(bundle, MessageDef.DOWNLOAD)
        } else {
            val msg = "任务以存在队列中，请勿重复执行任务。"
            callback.onFailure(ErrorCode.EXITED, msg)
            KLog.e(TAG, "任务以存在队列中，请耐心等候。")
        }
    }

    override fun downloadMultipleFiles(
        downloadInfoList: List<DownloadInfo>,
        callback: IMultipleFileTransferCallback
    ) {

        // One group is built for the whole list, and each URL gets its own adapter callback that
        // forwards completion, failure and progress to the group tagged with that URL; pause and
        // cancel events are dropped.
        val groupTask = DownloadTaskGroup(downloadInfoList, callback)
        for (downloadInfo in downloadInfoList) {
            val isFirst = ClientMessageManager.addIFileTransferCallback(downloadInfo.url,
                object : IFileTransferCallback {
                    override fun onPaused() {
                    }

                    override fun onCanceled() {
                    }

                    override fun onComplete(jsonString: String) {
                        groupTask.complete(downloadInfo.url, jsonString)
                    }

                    override fun onFailure(code: Int, errorInfo: String) {
                        groupTask.fail(downloadInfo.url, code, errorInfo)
                    }

                    override fun onProgressChange(progress: Int) {
                        groupTask.progress(downloadInfo.url, progress)
                    }

                })

            if (isFirst) {
                val bundle = Bundle()
                bundle.putParcelable(MessageDef.BUNDLE_SEND_DOWNLOAD, downloadInfo)
                ClientMessageManager.sendMessageToService(bundle, MessageDef.DOWNLOAD)
            } else {
                val msg = "任务以存在队列中，请勿重复执行任务。"
                callback.onSingleFail(downloadInfo.url, ErrorCode.EXITED, msg)
                KLog.e(TAG, "任务以存在队列中，请耐心等候。")
            }
        }

    }

    override fun uploadFile(uploadInfo: UploadInfo, callback: IFileTransferCallback) {
        KLog.d(TAG,"接收上传任务")
        val isFirst = ClientMessageManager.addIFileTransferCallback(uploadInfo.url, callback)
        // Same flow as downloadFile, but with the upload bundle key and the UPLOAD message code.
        if (isFirst) {
            val bundle = Bundle()
            bundle.putParcelable(MessageDef.BUNDLE_SEND_UPLOAD, uploadInfo)
            ClientMessageManager.sendMessageToService(bundle, MessageDef.UPLOAD)
        } else {
            val msg = "任务以存在队列中，请勿重复执行任务。"
            callback.onFailure(ErrorCode.EXITED, msg)
            KLog.e(TAG, "任务以存在队列中，请耐心等候。")
        }
    }

    override fun cancel(url: String) {
        val bundle = Bundle()
        // The code goes into the bundle under the status key and is also passed as the message
        // code, so it travels both ways.
        bundle.putInt(MessageDef.BUNDLE_SEND_STATUS, MessageDef.CANCEL_TASK)
        bundle.putString(MessageDef.BUNDLE_SEND_URL, url)
        ClientMessageManager.sendMessageToService(bundle, MessageDef.CANCEL_TASK)
    }

    override fun pause(url: String) {
        val bundle = Bundle()
        bundle.putInt(MessageDef.BUNDLE_SEND_STATUS, MessageDef.PAUSE_TASK)
        bundle.putString(MessageDef.BUNDLE_SEND_URL, url)
        ClientMessageManager.sendMessageToService(bundle, MessageDef.PAUSE_TASK)
    }

    override fun continuing(url: String, callback: IFileTransferCallback?) {
        // A null callback skips registration, but the continue request is still sent.
        if (callback != null) {
            ClientMessageManager.addContinueCallback(url, callback)
        }

        val bundle = Bundle()
        bundle.putInt(MessageDef.BUNDLE_SEND_STATUS, MessageDef.CONTINUE)
        bundle.putString(MessageDef.BUNDLE_SEND_URL, url)
        ClientMessageManager.sendMessageToService(bundle, MessageDef.CONTINUE)
    }
}
