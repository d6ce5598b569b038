/*
 * Decides whether the current process is the app's main process by finding this pid among the
 * running app processes and checking that its name equals the package name.
 */
package app.util2

import android.app.ActivityManager
import android.content.Context
import android.os.Process

fun isMainProcess(context: Context): Boolean {
    try {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processList = am.runningAppProcesses

        val mainProcessName = context.packageName
        val myPid = Process.myPid()
        for (info in processList) {
            if (info.pid == myPid && mainProcessName == info.processName) {
                return true
            }
        }
    } catch (t: Exception) {
        // Any thrown error falls through to return false.
        t.printStackTrace()
    }

    return false
}
