/*
 * Forwards HTTP and YYP start and end hooks to an optional IPerfApi proxy, so each call does
 * nothing while perfProxy is null.
 */
package tv.athena.util.perf

object PerfUtils {
    /**
     * Optional performance proxy interface
     */
    var perfProxy: IPerfApi? = null

    @JvmStatic
    fun httpEnd(id: Int, code: Int, respCode: String) {
        perfProxy?.httpEnd(id, code, respCode)
    }

    @JvmStatic
    fun httpStart(scode: Int, uri: String): Int {
        // With no proxy set, -1 is returned in place of a task id.
        return perfProxy?.httpStart(scode, uri) ?: -1
    }

    @JvmStatic
    fun yypEnd(id: Int, reqContext: String, respCode: String) {
        perfProxy?.yypEnd(id, reqContext, respCode)
    }

    @JvmStatic
    fun yypStart(id: Int, uri: String, reqContext: String) {
        perfProxy?.yypStart(id, uri, reqContext)
    }
}
