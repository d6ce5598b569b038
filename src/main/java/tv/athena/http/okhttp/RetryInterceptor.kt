/*
 * Re-sends a request whose response is not successful, up to maxRetry attempts in total, while the
 * network stays connected.
 */
package tv.athena.http.okhttp

import android.content.Context
import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response
import tv.athena.http.HttpManager
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo

/**
 * 请求如果失败做retry
 */
class RetryInterceptor(private val maxRetry: Int) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)
        // Counts attempts including the first, so maxRetry 3 means at most three proceed calls.
        var count = 1
        Log.d(HttpManager.TAG, "RetryInterceptor = $count response = $response")
        // With no app context, the first response is returned without retrying.
        val context: Context? = RuntimeInfo.sAppContext
        if (context != null) {
            // retry only while the network is still connected
            while (NetworkUtils.isConnected(context)) {
                if (response.isSuccessful || count >= maxRetry) {
                    break
                }
                count++
                Log.d(HttpManager.TAG, "RetryInterceptor = $count response = $response")
                // Closing releases the unused response before the next attempt.
                response.close()
                response = chain.proceed(request)
            }
        }
        return response
    }
}
