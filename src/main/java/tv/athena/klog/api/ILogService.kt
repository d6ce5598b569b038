package tv.athena.klog.api

import java.io.File

/**
 * The log files service: where and how much KLog writes, and access to the files written.
 */
interface ILogService {
    fun config(): ILogConfig

    /** Writes the buffered lines to the file now. */
    fun flush()

    /** Like [flush], waiting at most [timeoutMillis] for the file lock. */
    fun flushBlocking(timeoutMillis: Long)

    /** The log files of every process written under the log path, or null when there are none. */
    fun fileLogList(): Array<File>?
}

/**
 * Settings of [ILogService]; they take effect on [apply].
 */
interface ILogConfig {
    fun logCacheMaxSiz(maxSize: Long): ILogConfig

    fun singleLogMaxSize(maxSize: Int): ILogConfig

    fun logLevel(level: Int): ILogConfig

    fun processTag(tag: String): ILogConfig

    fun logPath(path: String): ILogConfig

    fun apply()
}
