/*
 * Declares the HTTP service and its configuration. config() returns a builder whose setters each
 * return the builder, so calls chain, and apply() ends the chain by returning the service. create
 * returns a T for a given Class<T>, and buildRequest makes a single request typed by the result
 * class.
 */
package tv.athena.http.api

import java.util.concurrent.TimeUnit

import javax.net.ssl.HostnameVerifier

/**
 * <p> Http Service Interface
 */
interface IHttpService {

    interface IHttpConfig {

        fun addRequestInterceptor(vararg requestInterceptor: IRequestInterceptor): IHttpConfig

        fun addResponseInterceptor(vararg interceptor: IResponseInterceptor): IHttpConfig

        fun dns(dns: IDns): IHttpConfig

        fun useLog(useLog: Boolean): IHttpConfig

        fun useCache(useCache: Boolean): IHttpConfig

        fun setCacheMaxAge(maxAge: Long): IHttpConfig

        /**
         * The three timeout setters take their value in seconds unless another TimeUnit is passed.
         */
        fun readTimeout(timeout: Long, unit: TimeUnit = TimeUnit.SECONDS): IHttpConfig

        fun setConnectTimeout(connTimeOut: Long, unit: TimeUnit = TimeUnit.SECONDS): IHttpConfig

        fun writeTimeout(timeout: Long, unit: TimeUnit = TimeUnit.SECONDS): IHttpConfig

        fun hostnameVerifier(hostnameVerifier: HostnameVerifier): IHttpConfig

        fun putBaseUrlMapping(key: String, url: String): IHttpConfig

        fun convertToHttps(convertToHttps: Boolean): IHttpConfig

        fun setCurrentRetryCount(retryCount: Int): IHttpConfig

        fun addRequestAdapterFactory(requestAdapterFactory: RequestAdapter.Factory): IHttpConfig

        fun reportMatrixReturnCode(sCode: Int): IHttpConfig

        fun apply(): IHttpService
    }

    fun config(): IHttpConfig

    fun <T> create(service: Class<T>): T

    fun <T> buildRequest(resultType: Class<T>): IRequest<T>

}
