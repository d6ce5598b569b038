package editor

import android.util.Log
import com.dralavo.davinci.Logger
import tv.athena.klog.api.KLog

/**
 * The editor's logger (DavinciOption.loggerClass), written to the app's log.
 */
class EditorLogger : Logger {

    override fun logThrowable(throwable: Throwable) {
        KLog.e("Davinci", "editor error", throwable)
    }

    override fun log(priority: Int, tag: String, msg: String) {
        when (priority) {
            Log.ERROR -> KLog.e(tag, msg)
            Log.WARN -> KLog.w(tag, msg)
            Log.INFO -> KLog.i(tag, msg)
            else -> KLog.d(tag, msg)
        }
    }
}
