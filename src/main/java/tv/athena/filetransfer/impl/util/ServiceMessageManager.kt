/*
 * Bridges a Messenger channel to a FileTransferCenter: handleMessage maps each incoming what code
 * to creating, pausing, continuing or cancelling a task, and the center reports back through
 * sendMessage, which packs results into a Bundle and posts them to the Messenger taken from the
 * latest incoming message's replyTo.
 */
package tv.athena.filetransfer.impl.util

import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.Parcelable

import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.UploadInfo
import tv.athena.filetransfer.impl.constants.MessageDef
import tv.athena.filetransfer.impl.download.FileTransferCenter
import tv.athena.filetransfer.impl.iface.IFileTransferProcessCallback
import tv.athena.filetransfer.impl.iface.SendMessageClient
import tv.athena.filetransfer.impl.model.FileTransferTask
import tv.athena.klog.api.KLog

class ServiceMessageManager(callback: IFileTransferProcessCallback) : SendMessageClient {

    private var fileTransferCenter: FileTransferCenter? = FileTransferCenter(callback, this)

    /**
     * Overwritten from replyTo on every non-null message, so replies target the latest sender;
     * while it is null, each send is skipped.
     */
    var serviceMessenger: Messenger? = null

    fun handleMessage(msg: Message?) {
        if (msg != null) {
            serviceMessenger = msg.replyTo
            KLog.e("ServiceMessageManager", "---------${msg.what}")
            val dataIn = msg.data
            when {
                msg.what == 2001 -> {
                    // The class loader must be set before getParcelable so the Bundle can rebuild
                    // DownloadInfo; a missing entry makes the non-null cast throw.
                    dataIn.classLoader = DownloadInfo::class.java.classLoader
                    val downloadInfo = dataIn.getParcelable<Parcelable>("download_info") as DownloadInfo
                    KLog.e("ServiceMessageManager", downloadInfo.url)
                    fileTransferCenter?.createTask(FileTransferTask(downloadInfo.url, 1001, 2001, downloadInfo))
                }
                msg.what == 2002 -> {
                    dataIn.classLoader = UploadInfo::class.java.classLoader
                    val uploadInfo = dataIn.getParcelable<Parcelable>("upload_info") as UploadInfo
                    KLog.e("ServiceMessageManager", "upload url-----:${uploadInfo.url}")
                    fileTransferCenter?.createTask(FileTransferTask(uploadInfo.url, 1001, 2002, null, uploadInfo))
                }
                msg.what == 1003 -> {
                    fileTransferCenter?.pauseTask(dataIn.getString("url"))
                }
                msg.what == 1008 -> {
                    fileTransferCenter?.continuing(dataIn.getString("url"))
                }
                msg.what == 1004 -> {
                    fileTransferCenter?.cancelTask(dataIn.getString("url"))
                }
                // The heartbeat reply reuses bundle_respond3, the key sendMessage also uses for
                // its type, so the peer reads it like any other reply.
                msg.what == MessageDef.HEART -> {
                    val bundle = Bundle()
                    bundle.putInt("bundle_respond3", MessageDef.HEART)
                    val message = Message.obtain()
                    message.data = bundle
                    serviceMessenger?.send(message)
                }
            }
        }
    }


    /**
     * The payload under bundle_respond_msg depends on type, and the response must already be of
     * that class or the cast throws before sending; e.g. type 1005 with response 42 stores Int 42,
     * while unlisted types send only url and type.
     */
    override fun sendMessage(url: String, type: Int, response: Any) {
        val bundle = Bundle()
        bundle.putString("bundle_respond1", url)
        bundle.putInt("bundle_respond3", type)
        when (type) {
            1001,
            1003,
            1004 -> {
                bundle.putBoolean("bundle_respond_msg", response as Boolean)
            }
            1005 -> {
                bundle.putInt("bundle_respond_msg", response as Int)
            }
            1006, 1007 -> {
                bundle.putString("bundle_respond_msg", response as String)
            }
        }
        val message = Message.obtain()
        message.data = bundle
        try {
            serviceMessenger?.send(message)
        } catch (t: Throwable) {
            KLog.e("ServiceMessageManager", "send error", t)
        }
    }
}
