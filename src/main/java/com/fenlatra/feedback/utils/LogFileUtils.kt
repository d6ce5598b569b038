/*
 * Gathers diagnostic logs for feedback and packs them into one zip. getLogZip calls
 * collectLogFiles, which flushes the log service and takes its files stamped within half an hour
 * either side of now, then appends a freshly dumped logcat file. The collected paths are then
 * compressed into a zip named by the current time under the cache directory. A file's time comes
 * from a yyyy_MM_dd_HH or yyyy_MM_dd_HH_mm stamp in its .txt name, or from its last-modified time
 * otherwise.
 */
package com.fenlatra.feedback.utils

import android.text.TextUtils
import android.util.Log
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import tv.athena.core.axis.Axis
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.klog.hide.util.TimeComparator
import tv.athena.util.RuntimeInfo
import tv.athena.util.StorageUtils
import tv.athena.feedback.hide.logupload.logcompress.LogZipCompress

/**
 * Returns null only when a log service exists and both bounds are empty; with no service it
 * returns an empty list. Otherwise it calls flush before listing, sorts the files with
 * TimeComparator and keeps those whose parsed time lies inside the inclusive range.
 */
internal fun filterLogFiles(startTime: String, endTime: String): List<File>? {
    val service = Axis.getService(ILogService::class.java)
    val result = mutableListOf<File>()
    if (service != null) {
        if (TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime)) return null
        service.flush()
        val fileList = service.fileLogList()
        if (fileList != null && fileList.isNotEmpty()) {
            Arrays.sort(fileList, TimeComparator())
            for (file in fileList) {
                if (file != null && isInTimeRange(startTime, endTime, file)) {
                    result.add(file)
                }
            }
        }
    }
    return result
}

/**
 * Builds a window of 30 minutes either side of now at minute precision: if now is 12:00:40, sTime
 * reads 11:30 and endTime reads 12:30. curTs first holds the 1800000 ms offset, then now plus that
 * offset. The logcat dump is added last even when filtering finds nothing.
 */
internal fun collectLogFiles(): List<File> {
    val files = mutableListOf<File>()
    val ts = System.currentTimeMillis()
    var curTs: Long = 1800000
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
    var date = Date(ts - curTs)
    val sTime = sdf.format(date)
    curTs += ts
    date = Date(curTs)
    val endTime = sdf.format(date)
    filterLogFiles(sTime, endTime)?.let {
        files.addAll(it)
    }
    files.add(getLogcatFile())
    return files
}

internal suspend fun getLogZip(): String? {
    val files = collectLogFiles()
    if (files.isEmpty()) return null
    val pathArray = files.asFlow()
            .map { it.absolutePath }
            .toList().toTypedArray()
    // The zip is named by the current milliseconds inside cacheDir/log, and that directory is
    // created first if it is missing.
    val zipFile = File(RuntimeInfo.getSAppContext().cacheDir, "log/${System.currentTimeMillis()}.zip")
    zipFile.parent?.let {
        val parentFile = File(it)
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }
    }
    // Only the zip's directory is passed to the compressor, not its name; the function returns the
    // second value of the pair the compressor gives back.
    return LogZipCompress.getInstance().compressFiles(ArrayList(pathArray.map(::File)), 9, zipFile.parent!!).second
}

/**
 * Rebuilds cache/logs/logcat.txt from scratch. The old file is deleted, then up to the latest 5000
 * lines at debug level or above, in threadtime format, are appended, followed by a separator and
 * up to 1000 lines from the events buffer. If the first stage throws, the partial file is returned
 * without the events dump; if the second throws, whatever was written is still returned.
 */
internal fun getLogcatFile(): File {
    val filePath: String = StorageUtils.getCacheDir(RuntimeInfo.getSAppContext()).absolutePath + File.separator + "logs" + File.separator + "logcat.txt"
    val logcatFile = File(filePath)
    if (!logcatFile.parentFile.exists()) {
        logcatFile.parentFile.mkdirs()
    }
    if (logcatFile.exists()) {
        logcatFile.delete()
    }

    var process: Process? = null
    var isr: InputStreamReader? = null
    var reader: BufferedReader? = null
    try {
        process = Runtime.getRuntime().exec("logcat -v threadtime -t 5000 -d *:D")
        isr = InputStreamReader(process?.inputStream)
        reader = BufferedReader(isr, 1024)
        var line: String? = ""
        while (line != null) {
            line = reader.readLine()
            if (line != null) {
                logcatFile.appendText(line)
            }
            // A newline follows every read, including the final null one, so each section ends
            // with one extra blank line.
            logcatFile.appendText("\n")
        }
        reader.close()
        isr.close()
        process?.destroy()
    } catch (e: Exception) {
        Log.e("LogFileUtils", "getLogcatFile: ${e.message}")
        return logcatFile
    }

    try {
        // 读取系统 events 缓冲区日志
        process = Runtime.getRuntime().exec("logcat -b events -t 1000")
        isr = InputStreamReader(process?.inputStream)
        reader = BufferedReader(isr, 1024)
        logcatFile.appendText("--- --- --- --- --- events log --- --- --- --- ---\n")
        var line: String? = ""
        while (line != null) {
            line = reader.readLine()
            if (line != null) {
                logcatFile.appendText(line)
            }
            logcatFile.appendText("\n")
        }
        reader.close()
        isr.close()
        process?.destroy()
    } catch (e: Exception) {
        Log.e("LogFileUtils", "getLogcatFile: ${e.message}")
    }
    return logcatFile
}

/**
 * Parses both bounds with the same minute pattern that collectLogFiles formats them with. A bound
 * that cannot be parsed throws ParseException out of this function, so both strings must be
 * formatted times. The range is inclusive at both ends.
 */
internal fun isInTimeRange(startTime: String, endTime: String, logFile: File?) =
        if (null == logFile) {
            false
        } else {
            val startTimestamp = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(startTime)!!.time
            val endTimestamp = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(endTime)!!.time
            val logTime = parseLogCreateTime(logFile)
            logTime in startTimestamp..endTimestamp
        }


/**
 * Starts from lastModified and overwrites that value only when a .txt name holds a stamp. Parse
 * errors are logged and leave the lastModified value in place.
 */
internal fun parseLogCreateTime(file: File): Long {
    val p1 = Pattern.compile("[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}")
    val p2 = Pattern.compile("[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}_[0-9]{2}")
    var date = file.lastModified()
    try {
        if (file.name.contains(".txt")) {
            // The stem is everything before the last ".txt", so any text around the stamp is
            // ignored by find().
            val logDate = file.name.substring(0, file.name.lastIndexOf(".txt"))
            val m2 = p2.matcher(logDate)
            // The minute pattern is tried first because the hour pattern also matches the leading
            // part of a minute stamp, which would drop the minutes.
            if (m2.find()) {
                val formatStr = logDate.substring(m2.start(), m2.end())
                val fms = "yyyy_MM_dd_HH_mm"
                try {
                    val sdf = SimpleDateFormat(fms, Locale.US)
                    date = sdf.parse(formatStr).time
                } catch (p: ParseException) {
                    KLog.e("LogFileUtils", "parseLogCreateTime minute", p)
                }
            } else {
                val m1 = p1.matcher(logDate)
                if (m1.find()) {
                    val formatStr = logDate.substring(m1.start(), m1.end())
                    val fms = "yyyy_MM_dd_HH"
                    try {
                        val sdf = SimpleDateFormat(fms, Locale.US)
                        date = sdf.parse(formatStr).time
                    } catch (p: ParseException) {
                        KLog.e("LogFileUtils", "parseLogCreateTime hour", p)
                    }
                }
            }
        }
    } catch (e: Exception) {
        KLog.e("LogFileUtils", "parseLogCreateTime", e)
    }
    return date
}
