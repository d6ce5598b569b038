package tv.athena.util.wellato

import com.yy.hiidostatis.api.WellatoSDK

/**
 * Metrics of the app's HTTP calls, reported through the stats SDK.
 */
object WellatoUtils {
    /** One call's outcome: the app's metrics code, the URL without query, its cost in ms and return code. */
    @JvmStatic
    fun reportReturnCode(sCode: Int, url: String, costMillis: Long, returnCode: String) {
        WellatoSDK.getInstance().reportWithParams(sCode, url, costMillis, returnCode, null)
    }
}
