package tv.athena.klog.hide

import android.os.Process
import android.util.Log
import java.io.File
import java.io.FileWriter
import java.io.Writer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.jvm.functions.Function0
import tv.athena.klog.api.ILog
import tv.athena.klog.api.ILogConfig
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.klog.api.LogLevel
import tv.athena.klog.hide.util.TimeComparator
import tv.athena.util.RuntimeInfo

/**
 * Writes every KLog line to logcat and to rolling files `<processTag>_yyyy_MM_dd_HH_mm.txt` under
 * the log path (default `<cache>/tv.athena.log`). A file is closed when the next line would pass the
 * single-file size or the hour changes; the oldest files go when all of them pass the total size.
 */
object LogService : ILogService {
    private var logPath: String? = null
    private var processTag: String? = null
    private var level = LogLevel.LEVEL_VERBOSE
    private var singleMaxSize = 4 * 1024 * 1024
    private var cacheMaxSize = 100L * 1024 * 1024

    private val lock = ReentrantLock()
    private var out: Writer? = null
    private var file: File? = null
    private var fileHour = ""
    private var fileSize = 0L
    private var dirSize = 0L
    private val hourFormat = SimpleDateFormat("yyyy_MM_dd_HH", Locale.US)
    private val minuteFormat = SimpleDateFormat("_mm", Locale.US)
    private val lineFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    override fun config(): ILogConfig = object : ILogConfig {
        private var path = logPath
        private var tag = processTag
        private var lvl = level
        private var single = singleMaxSize
        private var total = cacheMaxSize

        override fun logCacheMaxSiz(maxSize: Long) = apply { total = maxSize }

        override fun singleLogMaxSize(maxSize: Int) = apply { single = maxSize }

        override fun logLevel(level: Int) = apply { lvl = level }

        override fun processTag(tag: String) = apply { this.tag = tag }

        override fun logPath(path: String) = apply { this.path = path }

        override fun apply() {
            lock.lock()
            try {
                closeFile()
                logPath = path
                processTag = tag
                level = lvl
                singleMaxSize = single
                cacheMaxSize = total
            } finally {
                lock.unlock()
            }
            if (KLog.mLogImpl == null) {
                KLog.mLogImpl = writer
            }
        }
    }

    override fun flush() {
        lock.lock()
        try {
            out?.flush()
        } finally {
            lock.unlock()
        }
    }

    override fun flushBlocking(timeoutMillis: Long) {
        if (lock.tryLock(timeoutMillis, TimeUnit.MILLISECONDS)) {
            try {
                out?.flush()
            } finally {
                lock.unlock()
            }
        }
    }

    override fun fileLogList(): Array<File>? =
        logDir()?.listFiles { f -> f.isFile && f.name.endsWith(".txt") }?.takeIf { it.isNotEmpty() }

    private fun logDir(): File? {
        val path = logPath ?: RuntimeInfo.sAppContext?.let { File(it.cacheDir, "tv.athena.log").path }
        return path?.let { File(it) }
    }

    private fun closeFile() {
        try {
            out?.close()
        } catch (ignored: Exception) {
        }
        out = null
        file = null
    }

    private fun write(priority: Int, tag: String, message: String) {
        val now = Date()
        lock.lock()
        try {
            val hour = hourFormat.format(now)
            val line = "${lineFormat.format(now)} ${Process.myPid()}-${Thread.currentThread().id} " +
                "${LEVELS[priority]}/$tag: $message\n"
            val bytes = line.toByteArray().size
            if (file == null || hour != fileHour || fileSize > 0 && fileSize + bytes > singleMaxSize) {
                closeFile()
                val dir = logDir() ?: return
                if (!dir.exists() && !dir.mkdirs()) return
                val name = (processTag ?: RuntimeInfo.sProcessName ?: "log").replace(':', '-') + "_" + hour +
                    minuteFormat.format(now)
                fun named(n: Int) = File(dir, if (n == 0) "$name.txt" else "${name}_$n.txt")
                // Within one minute a full file is followed by name_1, name_2, ...: lines go to the last one, or the next
                var n = 0
                while (named(n + 1).exists()) n++
                if (named(n).length() > 0 && named(n).length() + bytes > singleMaxSize) n++
                file = named(n)
                fileSize = file!!.length()
                fileHour = hour
                out = FileWriter(file, true).buffered()
                dirSize = trim(dir)
            }
            out?.write(line)
            fileSize += bytes
            dirSize += bytes
            if (dirSize > cacheMaxSize) {
                out?.flush()
                dirSize = trim(file!!.parentFile!!)
            }
        } catch (e: Exception) {
            Log.e("LogService", "write log file", e)
        } finally {
            lock.unlock()
        }
    }

    /** Removes the oldest files while all of them pass the total size; returns what is left. */
    private fun trim(dir: File): Long {
        val files = dir.listFiles { f -> f.isFile } ?: return 0
        var total = files.sumOf { it.length() }
        files.sortWith(TimeComparator())
        for (f in files.reversed()) {
            if (total <= cacheMaxSize || f == file) break
            total -= f.length()
            f.delete()
        }
        return total
    }

    private val LEVELS = mapOf(
        Log.VERBOSE to "V", Log.DEBUG to "D", Log.INFO to "I", Log.WARN to "W", Log.ERROR to "E"
    )

    private fun levelOf(priority: Int) = when (priority) {
        Log.VERBOSE -> LogLevel.LEVEL_VERBOSE
        Log.DEBUG -> LogLevel.LEVEL_DEBUG
        Log.INFO -> LogLevel.LEVEL_INFO
        Log.WARN -> LogLevel.LEVEL_WARN
        else -> LogLevel.LEVEL_ERROR
    }

    private fun fmt(format: String, args: Array<out Any?>): String =
        if (args.isEmpty()) format else try {
            String.format(format, *args)
        } catch (e: Exception) {
            format + " " + args.joinToString()
        }

    /** The logcat + file log that KLog uses. */
    val writer: ILog = object : ILog {
        private var logcat = true

        private fun log(priority: Int, tag: String, message: String, cause: Throwable? = null) {
            if (levelOf(priority) < level) return
            val text = if (cause == null) message else message + "\n" + Log.getStackTraceString(cause)
            if (logcat) Log.println(priority, tag, text)
            write(priority, tag, text)
        }

        override fun d(tag: String, message: Function0<*>) = log(Log.DEBUG, tag, message.invoke().toString())
        override fun e(tag: String, message: Function0<*>, cause: Throwable?) =
            log(Log.ERROR, tag, message.invoke().toString(), cause)
        override fun i(tag: String, message: Function0<*>) = log(Log.INFO, tag, message.invoke().toString())
        override fun v(tag: String, message: Function0<*>) = log(Log.VERBOSE, tag, message.invoke().toString())
        override fun w(tag: String, message: Function0<*>) = log(Log.WARN, tag, message.invoke().toString())
        override fun d(tag: String, message: String) = log(Log.DEBUG, tag, message)
        override fun e(tag: String, message: String, cause: Throwable?) = log(Log.ERROR, tag, message, cause)
        override fun i(tag: String, message: String) = log(Log.INFO, tag, message)
        override fun v(tag: String, message: String) = log(Log.VERBOSE, tag, message)
        override fun w(tag: String, message: String) = log(Log.WARN, tag, message)
        override fun d(tag: String, format: String, vararg args: Any?) = log(Log.DEBUG, tag, fmt(format, args))
        override fun e(tag: String, format: String, cause: Throwable?, vararg args: Any?) =
            log(Log.ERROR, tag, fmt(format, args), cause)
        override fun i(tag: String, format: String, vararg args: Any?) = log(Log.INFO, tag, fmt(format, args))
        override fun v(tag: String, format: String, vararg args: Any?) = log(Log.VERBOSE, tag, fmt(format, args))
        override fun w(tag: String, format: String, vararg args: Any?) = log(Log.WARN, tag, fmt(format, args))
        override fun logcatVisible(visible: Boolean) {
            logcat = visible
        }
    }
}
