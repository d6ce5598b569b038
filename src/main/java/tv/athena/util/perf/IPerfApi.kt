package tv.athena.util.perf

/**
 * Hooks for timing HTTP and YYP requests; PerfUtils forwards to it only when a proxy is set.
 */
interface IPerfApi {
    /**
     * Request returned hook function.
     * @param taskId The task id of performance task
     * @param reqcode The requsted code
     * @param resFrom
     */
    fun httpEnd(taskId: Int, reqcode: Int, resFrom: String)

    /**
     * HTTP request start hook function
     * @param scode The service id
     * @param uri The request of client
     * @return The task id of performance, it will be equal facility code of YYP if request context is a YYP
     */
    fun httpStart(scode: Int, uri: String): Int

    /**
     * YYP end hook function
     * @param taskId The request task id
     * @param resFrom The source from
     * @param respCode The return code
     */
    fun yypEnd(taskId: Int, resFrom: String, respCode: String)

    /**
     * YYP start hook function
     * @param taskId The requested task id
     * @param reqContext The requested context
     * @param respCode The return code
     */
    fun yypStart(taskId: Int, reqContext: String, respCode: String)
}
