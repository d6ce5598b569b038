/*
 * Integer priority levels for requests, from LOW 0 up to HIGH 2.
 */
package tv.athena.filetransfer.api

/**
 * 请求的优先级
 */
object Prioritylevel {

    /**
     * 低
     */
    val LOW = 0

    /**
     * 中
     */
    var MIDDLE = 1
        private set

    /**
     * 高
     */
    var HIGH = 2
        private set
}
