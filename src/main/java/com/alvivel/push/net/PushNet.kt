/*
 * Sends push status reports and push tokens to a remote API. Each report builds a fresh UserId
 * from device info, wraps it with the call's arguments into a request body, and posts it on the IO
 * dispatcher. Request errors are logged and turned into a code -925 response. Callers get a
 * non-null result only when the server answers with code 0.
 */
package com.alvivel.push.net

import com.alvivel.push.bean.PushResultData
import com.alvivel.push.bean.PushTokenData
import com.alvivel.push.bean.UserId
import com.fenlatra.net.NetApiCreator
import com.fenlatra.net.Rsp
import com.fenlatra.net.ServerHost
import com.fenlatra.util.DeviceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.http.Body
import retrofit2.http.POST
import tv.athena.klog.api.KLog

class PushNet {
    interface ReportApi {
        @POST("v1/reportPushStatus")
        suspend fun reportPushStatus(@Body data: PushResultData): Rsp<Unit?>?

        @POST("v1/reportToken")
        suspend fun reportToken(@Body data: PushTokenData): Rsp<Unit?>?
    }

    /**
     * The Retrofit-style client is created once per PushNet from ReportApi and the resolved host,
     * then shared by both report methods.
     */
    private val api = NetApiCreator.createService(ReportApi::class.java, ServerHost.resolve("https://api.example"))

    /**
     * Called on every report, so device values are read again each time; uid is always 0, and the
     * app id is also passed to the user-agent lookup.
     */
    fun buildUserId(): UserId {
        val appId = "pcut"
        val uid = 0
        val version = DeviceInfo.getUserAgent(appId)
        val hdId = DeviceInfo.getWellatoId()
        val country = DeviceInfo.getCountry()

        return UserId(
            app = appId,
            uid = uid,
            version = version,
            hdid = hdId,
            country = country
        )
    }

    suspend fun reportPushResult(pushId: Long, platform: Int, type: Int): Rsp<Unit?>? {
        val data = PushResultData(
            userId = buildUserId(),
            pushid = pushId,
            platform = platform,
            type = type
        )

        // The inner catch logs any request failure and replaces it with a -925 response; the outer
        // catch turns any exception thrown out of withContext into null.
        val result = try {
            withContext(Dispatchers.IO) {
                try {
                    api.reportPushStatus(data)
                } catch (e: Throwable) {
                    KLog.e("NetViewModel", "request error", e)
                    // request failures are reported as code -925
                    Rsp<Unit?>(-925, e.toString())
                }
            }
        } catch (e: Exception) {
            null
        }
        // Only code 0 passes through: a -925 failure, a server error code or a null response all
        // return null, so callers cannot tell these cases apart.
        return if (result == null || result.code != 0) null else result
    }

    /**
     * Same flow as reportPushResult, but posts a PushTokenData body to the token endpoint.
     */
    suspend fun reportToken(token: String, platform: Int, mobileInfo: String): Rsp<Unit?>? {
        val data = PushTokenData(
            userId = buildUserId(),
            token = token,
            platform = platform,
            mobileInfo = mobileInfo
        )

        val result = try {
            withContext(Dispatchers.IO) {
                try {
                    api.reportToken(data)
                } catch (e: Throwable) {
                    KLog.e("NetViewModel", "request error", e)
                    // request failures are reported as code -925
                    Rsp<Unit?>(-925, e.toString())
                }
            }
        } catch (e: Exception) {
            null
        }
        return if (result == null || result.code != 0) null else result
    }
}
