package tv.athena.http.okhttp

import okhttp3.Interceptor
import okhttp3.Response

class ResponseCacheInterceptor(multiValueCache: Long) : Interceptor {
    private var maxAge: Long = multiValueCache

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request()).newBuilder()
            .removeHeader("Pragma")
            .removeHeader("Cache-Control")
            .header("Cache-Control", "public, max-age=${maxAge}")
            .build()
    }
}
