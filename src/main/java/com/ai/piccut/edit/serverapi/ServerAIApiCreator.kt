/*
 * Supplies Retrofit services for two hosts: a common API client with 30-second timeouts and a
 * file-upload client with 80-second timeouts. Both clients are built from one
 * OkHttpClient.Builder. Its interceptor stamps device and app headers from the stored RequestData
 * and logs failures of requests that have no Retrofit invocation tag. Headers are added only after
 * setRequestData has been called. setCountry changes the stored data in place, so later requests
 * send the new country.
 */
package com.ai.piccut.edit.serverapi

import com.dralavo.commonutil.util.TestAddressPrefs
import com.fenlatra.net.RequestData
import com.fenlatra.net.RequestInitializer
import com.fenlatra.net.ServerHost
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.OkHttpClient
import retrofit2.Invocation
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tv.athena.klog.api.KLog

internal object ServerAIApiCreator : RequestInitializer {

    private var requestData: RequestData? = null

    /**
     * Both clients are built from this one builder. Each lazy sets its own timeouts right before
     * build(), and build() fixes the client's settings at that point, so each client keeps its own
     * timeouts whichever lazy runs first.
     */
    private val okHttpBuilder = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val startTime = System.currentTimeMillis()
            try {
                val response = chain.proceed(chain.request().newBuilder().apply {
                    // RequestData is read on each request. While it is null, the request goes out
                    // with its own headers unchanged.
                    requestData?.let { requestData ->
                        headers(
                            Headers.Builder()
                                .add("version", requestData.version)
                                .add("version-code", requestData.versionCode)
                                .add("os", requestData.os)
                                .add("sys-country", requestData.sysCountry)
                                .add("language", requestData.language)
                                .add("uid", requestData.uid)
                                .add("appname", requestData.appName)
                                .add("deviceid", requestData.deviceId).add("country", requestData.country)
                                .add("machine", requestData.machine)
                                .add("sys-version", requestData.sysVersion)
                                .add("Ua", requestData.ua).build()
                        )
                    }
                }.build())

                response
            } catch (throwable: Throwable) {
                val url = chain.request().url().toString()
                val diffTime = System.currentTimeMillis() - startTime
                // Retrofit tags its requests with Invocation, so only requests made outside a
                // Retrofit service are logged here.
                if (null == chain.request().tag(Invocation::class.java)) {
                    KLog.i("OKHttp", "url=" + url + ", diffTime:" + diffTime + ", error:" + throwable)
                }
                // The exception is rethrown so the caller still sees the failure.
                throw throwable
            }
        }

    private val commonOkHttpClientLazy = lazy {
        okHttpBuilder.apply {
            connectTimeout(30, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
        }.build()
    }
    private val commonOkHttpClient by commonOkHttpClientLazy

    private val commRetrofitLazy = lazy {
        // The base URL is resolved on the first createService call and kept from then on.
        buildRetrofit(getBaseUrl())
    }
    private val commRetrofit by commRetrofitLazy

    private val fileUploadRetrofitLazy = lazy {
        // The upload client also carries the header interceptor because it shares the builder.
        val client: OkHttpClient = okHttpBuilder.apply {
            connectTimeout(80, TimeUnit.SECONDS)
            writeTimeout(80, TimeUnit.SECONDS)
            readTimeout(80, TimeUnit.SECONDS)
        }.build()

        Retrofit.Builder()
            .baseUrl(getImgBaseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
    }
    private val fileUploadRetrofit by fileUploadRetrofitLazy

    /**
     * The test flag and the server setting are read per call, but commRetrofit keeps the URL from
     * its first use.
     */
    fun getBaseUrl(): String {
        return ServerHost.resolve(if (TestAddressPrefs.isTestAddress()) "https://test-api.appserver.example" else "https://api.appserver.example")
    }

    fun getImgBaseUrl(): String {
        return ServerHost.resolve(if (TestAddressPrefs.isTestAddress()) "https://test-img.appserver.example" else "https://img.appserver.example")
    }

    fun <T> createService(service: Class<T>): T {
        // A new service proxy is created on each call, but all of them share the one Retrofit
        // instance.
        return commRetrofit.create(service)
    }

    fun <T> createFileUploadService(service: Class<T>): T {
        return fileUploadRetrofit.create(service)
    }

    private fun buildRetrofit(baseUrl: String?): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl ?: getBaseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .client(commonOkHttpClient).build()
    }

    override fun setRequestData(requestData: RequestData) {
        this.requestData = requestData
    }

    override fun setCountry(country: String?) {
        // A null country is ignored. Before setRequestData has been called the value is dropped,
        // because there is no data to update.
        if (country == null) {
            return
        }
        requestData?.apply {
            this.country = country
        }
    }

}
