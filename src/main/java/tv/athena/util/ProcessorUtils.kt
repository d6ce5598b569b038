/*
 * Finds the current process name. It uses the cached RuntimeInfo.sProcessName when present,
 * otherwise the first line of /proc/<pid>/cmdline with blanks trimmed at both ends. If reading the
 * file fails, it searches ActivityManager's running processes for this pid.
 */
package tv.athena.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

object ProcessorUtils {

    private fun getProcessNameFromProc(): String? {
        try {

            val file = File("/proc/" + Process.myPid() + "/" + "cmdline")
            val mBufferedReader = BufferedReader(FileReader(file))
            // An empty file gives a null line, so r.length throws and control goes to the
            // ActivityManager fallback.
            val r = mBufferedReader.readLine()
            // Trim the white spaces
            var endIndex = r.length - 1

            var startIndex = 0
            var isValid = false
            while (startIndex <= endIndex) {
                val isBlank = (if (!isValid) r[startIndex] else r[endIndex]) <= ' '
                if (!isValid) {
                    if (!isBlank) {
                        isValid = true
                    } else {
                        ++startIndex
                    }
                } else {
                    if (!isBlank) {
                        break
                    } else {
                        --endIndex
                    }
                }
            }
            val s = r.subSequence(startIndex, endIndex + 1).toString()
            mBufferedReader.close()
            return s
        } catch (e: Exception) {
            val am = RuntimeInfo.sAppContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            // Returns null if the service is missing or no running process has this pid.
            return am?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
        }

    }

    fun getMyProcessName(): String? {
        // A non-empty cached name is returned as it is; otherwise every call reads again.
        return if (!FP.empty(RuntimeInfo.sProcessName)) RuntimeInfo.sProcessName else getProcessNameFromProc()
    }
}
