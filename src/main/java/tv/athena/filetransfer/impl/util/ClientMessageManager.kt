package tv.athena.filetransfer.impl.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import tv.athena.filetransfer.api.ErrorCode
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.impl.constants.MessageDef
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

/**
 * The app side of the transfer process: binds FileTransferProcess, sends it the requests (queued
 * until the connection is up) and hands its replies to the callbacks of each URL.
 */
object ClientMessageManager {
    private const val TAG = "ClientMessageManager"

    private val callbacks = HashMap<String, MutableList<IFileTransferCallback>>()
    private val pending = ArrayList<Message>()
    private var service: Messenger? = null
    private var bound = false

    private val replyMessenger = Messenger(object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val data = msg.data
            val url = data.getString(MessageDef.BUNDLE_RESPOND_KEY_URL) ?: return
            val list = synchronized(callbacks) { callbacks[url]?.toList() } ?: return
            when (data.getInt(MessageDef.BUNDLE_RESPOND_KEY_STATUS)) {
                MessageDef.CREATE_TASK -> if (!data.getBoolean(MessageDef.BUNDLE_RESPOND_KEY_MSG)) {
                    remove(url)
                    list.forEach { it.onFailure(ErrorCode.CREATE_TASK_FAIL, "create task fail") }
                }
                MessageDef.TRANSMISSION -> list.forEach { it.onProgressChange(data.getInt(MessageDef.BUNDLE_RESPOND_KEY_MSG)) }
                MessageDef.PAUSE_TASK -> list.forEach { it.onPaused() }
                MessageDef.CANCEL_TASK -> {
                    remove(url)
                    list.forEach { it.onCanceled() }
                }
                MessageDef.FINISH -> {
                    remove(url)
                    list.forEach { it.onComplete(data.getString(MessageDef.BUNDLE_RESPOND_KEY_MSG) ?: "") }
                }
                MessageDef.FAILURE -> {
                    remove(url)
                    list.forEach { it.onFailure(ErrorCode.TRANSFER_FAIL, data.getString(MessageDef.BUNDLE_RESPOND_KEY_MSG) ?: "") }
                }
            }
        }
    })

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            KLog.i(TAG, "transfer process connected")
            val messages = synchronized(pending) {
                service = Messenger(binder)
                pending.toList().also { pending.clear() }
            }
            messages.forEach { send(it) }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            KLog.w(TAG, "transfer process exited")
            service = null
            val all = synchronized(callbacks) { callbacks.values.flatten().also { callbacks.clear() } }
            all.forEach { it.onFailure(ErrorCode.EXITED, "transfer process exited") }
        }
    }

    fun bindService() {
        val context: Context = RuntimeInfo.sAppContext
        val intent = Intent(MessageDef.SERVICE_ACTION).setPackage(context.packageName)
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    fun unbindService() {
        if (bound) {
            RuntimeInfo.sAppContext.unbindService(connection)
            bound = false
        }
        service = null
    }

    /**
     * @return true only for the first callback of the URL, whose request is then to be sent
     */
    fun addIFileTransferCallback(url: String, callback: IFileTransferCallback): Boolean = synchronized(callbacks) {
        if (callbacks[url].isNullOrEmpty()) {
            callbacks[url] = mutableListOf(callback)
            true
        } else {
            false
        }
    }

    fun addContinueCallback(url: String, callback: IFileTransferCallback) = synchronized(callbacks) {
        val list = callbacks.getOrPut(url) { mutableListOf() }
        if (!list.contains(callback)) {
            list.add(callback)
        }
    }

    fun sendMessageToService(data: Bundle, what: Int) {
        val message = Message.obtain()
        message.what = what
        message.data = data
        message.replyTo = replyMessenger
        synchronized(pending) {
            if (service == null) {
                pending.add(message)
                return
            }
        }
        send(message)
    }

    private fun send(message: Message) {
        try {
            service?.send(message)
        } catch (e: Exception) {
            KLog.e(TAG, "send to transfer process failed", e)
        }
    }

    private fun remove(url: String) = synchronized(callbacks) { callbacks.remove(url) }
}
