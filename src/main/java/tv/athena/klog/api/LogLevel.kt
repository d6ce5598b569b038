package tv.athena.klog.api

/**
 * 日志等级定义常量
 */
object LogLevel {

    /** VERBOSE log level.  */
    val LEVEL_VERBOSE = 1

    /** DEBUG log level.  */
    val LEVEL_DEBUG = 2

    /** INFO log level.  */
    val LEVEL_INFO = 3

    /** WARN log level.  */
    val LEVEL_WARN = 4

    /** ERROR log level.  */
    val LEVEL_ERROR = 5
}
