/*
 * Pairs a log file with its creation time and orders by time descending, so sorting a list puts
 * the newest file first.
 */
package tv.athena.feedback.hide

import java.io.File

class LogFile(var file: File, internal var logCreateTime: Long) : Comparable<LogFile> {

    override fun compareTo(logFile: LogFile): Int {
        return if (logFile.logCreateTime > logCreateTime) {
            1
        } else if (logFile.logCreateTime < logCreateTime) {
            -1
        } else {
            0
        }
    }
}
