package tv.athena.filetransfer.impl.util

object HttpUtil {

    /**
     * 2xx is a usable answer, including 206 for a resumed range.
     */
    fun checkStatusCode(statusCode: Int): Boolean = statusCode in 200..299
}
