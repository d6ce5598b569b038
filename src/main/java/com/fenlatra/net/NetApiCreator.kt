/*
 * Creates Retrofit services that all share one OkHttp client. The client's interceptor copies the
 * latest RequestData onto every request as headers. Until setRequestData is called, requests go
 * out without these headers. Services created without a base URL reuse one lazily built Retrofit,
 * and its base URL is fixed at first use.
 */
package com.fenlatra.net

import com.dralavo.commonutil.util.TestAddressPrefs
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Invocation
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tv.athena.klog.api.KLog

internal object NetApiCreator : RequestInitializer {

    const val TEST_BASE_URL = "https://test-api.service.example"
    const val BASE_URL = "https://api.service.example"

    private var requestData: RequestData? = null

    fun getBaseUrl(): String {
        return ServerHost.resolve(if (TestAddressPrefs.isTestAddress()) TEST_BASE_URL else BASE_URL)
    }

    private val clientBuilder = OkHttpClient.Builder().addInterceptor { chain ->
        headerInterceptor(chain)
    }

    /**
     * Adds the common headers to every request; failed calls that are not Retrofit invocations are logged.
     */
    @Throws(IOException::class)
    private fun headerInterceptor(chain: Interceptor.Chain): Response {
        val start = System.currentTimeMillis()
        return try {
            // A local copy lets the null check and the header reads below see the same object even
            // if setRequestData runs concurrently.
            val requestData = this.requestData
            var request = chain.request()
            val builder = request.newBuilder()
            if (requestData !== null) {
                // headers() replaces the request's whole header set, so headers the request
                // already had are not kept.
                builder.headers(
                    Headers.Builder()
                        .add("version", requestData.version)
                        .add("version-code", requestData.versionCode)
                        .add("os", requestData.os)
                        .add("sys-country", requestData.sysCountry)
                        .add("language", requestData.language)
                        .add("uid", requestData.uid)
                        .add("appname", requestData.appName)
                        .add("deviceid", requestData.deviceId)
                        .add("country", requestData.country)
                        .add("machine", requestData.machine)
                        .add("sys-version", requestData.sysVersion)
                        .add("Ua", requestData.ua)
                        .build()
                )
            }

            return chain.proceed(builder.build())
        } catch (e: Throwable) {
            // A request with no Invocation tag was not made through a Retrofit service method, and
            // only such requests are logged here; every failure is still rethrown.
            if (chain.request().tag(Invocation::class.java) == null) {
                val requestUrl = chain.request().url().toString()
                // Milliseconds from entering the interceptor to the failure, e.g. start 1000 and
                // failure at 31000 gives 30000.
                val timedOut = System.currentTimeMillis() - start
                KLog.i("OKHttp", "url=$requestUrl, diffTime:$timedOut, error:$e")
            }
            throw e
        }
    }

    /**
     * Built on first use from clientBuilder, which already carries the header interceptor.
     */
    private val commonOkHttpClient by lazy {
        clientBuilder
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    private val commRetrofit by lazy {
        buildRetrofit()
    }

    fun <T> createService(service: Class<T>, baseUrl: String? = null) : T {
        // Null, empty or whitespace-only URLs all fall back to the shared Retrofit; any other URL
        // builds a new Retrofit on every call.
        return if (baseUrl.isNullOrBlank()) {
            commRetrofit.create(service)
        } else {
            buildRetrofit(baseUrl).create(service)
        }
    }

    private fun buildRetrofit(baseUrl: String? = null): Retrofit {
        // Null only when building the shared instance, so getBaseUrl is read once for it.
        val url = baseUrl ?: getBaseUrl()
        val builder = Retrofit.Builder()
        builder
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
            .client(commonOkHttpClient)
        return builder.build()
    }

    /**
     * Returns the unbuilt builder, so callers can add more before build(); its base URL is
     * resolved when this is called.
     */
    fun newRetrofitBuilder() = Retrofit.Builder()
        .baseUrl(getBaseUrl())
        .addConverterFactory(GsonConverterFactory.create())
        .client(commonOkHttpClient)

    override fun setCountry(country: String?) {
        // A null country is ignored, and if no RequestData has been set yet the country is dropped
        // rather than kept for later.
        if (country === null) return
        requestData?.country = country
    }

    override fun setRequestData(requestData: RequestData) {
        this.requestData = requestData
    }
}
