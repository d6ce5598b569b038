/*
 * Gives each non-main process its own WebView data directory on Android P and later, deriving the
 * suffix from the current process name with colons turned into dots.
 */
package app.util2

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Process
import android.util.Log
import android.webkit.WebView

//适配多进程使用WebView
private fun getProcessName(context: Context): String? {
    val manager =
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    for (processInfo in manager.runningAppProcesses) {
        if (processInfo.pid == Process.myPid()) {
            return processInfo.processName
        }
    }
    return null
}

/**
 * For example, a process named pkg:remote becomes the suffix pkg.remote.
 */
private fun normalizeProcessName(processName: String) =
    processName.replace(":", ".", ignoreCase = true)

fun setWebViewSuffix(context: Context?) {
    // The main process keeps the default directory, and setDataDirectorySuffix is only called from
    // API 28 on.
    if (context != null && !isMainProcess(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        Log.i("webViewUtil", "setWebViewSuffix Android P")
        val processName = getProcessName(context)
        if (processName != null) {
            val suffix = normalizeProcessName(processName)
            Log.i("webView","setDataDirectorySuffix:$suffix")
            WebView.setDataDirectorySuffix(suffix)
        }
    }
}
