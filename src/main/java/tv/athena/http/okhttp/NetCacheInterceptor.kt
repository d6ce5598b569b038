/*
 * An OkHttp interceptor that rewrites the Cache-Control of each outgoing request, so cached
 * responses up to maxAge seconds old may be used.
 */
package tv.athena.http.okhttp

import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 用来做请求的缓存
 */
class NetCacheInterceptor(multiValueCache: Long) : Interceptor {
    private var maxAge: Long = multiValueCache
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // toInt() keeps only the low 32 bits, so maxAge must fit in an Int.
        val newCacheControl = CacheControl.Builder().maxAge(maxAge.toInt(), TimeUnit.SECONDS).build()
        val newRequest = request.newBuilder().cacheControl(newCacheControl).build()
        return chain.proceed(newRequest)
    }
}
