/*
 * Turns Java interface calls into HTTP requests and holds the shared settings those requests use.
 * create returns a dynamic proxy, and each call on it except the Any methods goes to
 * loadApiService. That method feeds the method and parameter annotations into a RequestBuilder,
 * sets the response type from the generic return type, and hands the request to the first adapter
 * factory that accepts that return type. HttpConfigImpl writes settings straight into the
 * service's fields, and apply passes the service to HttpManager.
 */
package tv.athena.http

import android.util.Log

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.net.ProxySelector
import java.util.Collections
import java.util.concurrent.TimeUnit

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.AxisLifecycle
import tv.athena.http.annotationconverter.AnnotationConverter
import tv.athena.http.api.IDns
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IRequestInterceptor
import tv.athena.http.api.IResponseInterceptor
import tv.athena.http.api.RequestAdapter
import tv.athena.http.report.MetricsRespInterceptor
import tv.athena.util.ClazzTypeUtils

@ServiceRegister(serviceInterface = IHttpService::class)
internal class HttpService : IHttpService, AxisLifecycle {

    /**
     * Factories are tried in list order, so the two defaults added in init come before any added
     * through config. A later factory is reached only when every earlier one returns null for the
     * return type.
     */
    var adapterFactories: MutableList<RequestAdapter.Factory> = Collections.synchronizedList(mutableListOf())
    var requestInterceptors: MutableList<IRequestInterceptor> = Collections.synchronizedList(mutableListOf())
    /**
     * Every factory's interceptor goes onto the end of this list, including each
     * MetricsRespInterceptor added by reportMatrixReturnCode.
     */
    var responseInterceptor: MutableList<IResponseInterceptor> = Collections.synchronizedList(mutableListOf())

    var retryCount: Int = 0

    /**
     * The timeouts are held in milliseconds. The setters convert with TimeUnit.toMillis, so 5
     * SECONDS is stored as 5000.
     */
    var connTimeout: Long = 10 * 1000L
    var readTimeout: Long = 10 * 1000L
    var wirteTimeout: Long = 10 * 1000L

    var hostnameVerifier: HostnameVerifier? = null

    //用户配置的servicehost地址
    var baseUrlMap: MutableMap<String, String>? = null
    var convertToHttps: Boolean = false//是否是开启了https
    var dns: IDns? = null//dns解析
    var useLog: Boolean = false//是否输出log日志
    var useCache: Boolean = false//是否启动缓存
    var maxAge: Long = 0L//缓存时间


    init {
        adapterFactories.add(DefaultRequestAdapterFactory())
        adapterFactories.add(CoroutineCallAdapterFactory.create())
    }


    /**
     * Passing null as skipPast makes the search start at the first factory.
     */
    private fun <R, T> callAdapter(returnType: Type, annotations: Array<Annotation>): RequestAdapter<R, T> {
        return nextCallAdapter(null, returnType, annotations)
    }

    /**
     * The search starts just after skipPast. When skipPast is null or not in the list, indexOf
     * returns -1, so start is 0 and every factory is tried. For example, with skipPast at index 1,
     * the search begins at index 2. If no factory returns an adapter, an IllegalArgumentException
     * is thrown.
     */
    private fun <R, T> nextCallAdapter(skipPast: RequestAdapter.Factory?, returnType: Type, annotations: Array<Annotation>): RequestAdapter<R, T> {
        val start: Int = adapterFactories.indexOf(skipPast) + 1
        for (i in start until adapterFactories.size) {
            // A factory signals that it cannot handle the return type by returning null. The cast
            // to the requested R and T is not checked.
            val adapter = adapterFactories[i].get(returnType, annotations, this) as RequestAdapter<R, T>?
            adapter?.let {
                return adapter
            }
        }

        throw  IllegalArgumentException("Could not find request adapter ")
    }



    override fun init() {

    }

    override fun unInit() {

    }

    /**
     * The request gets only its response type. No URL, headers or config settings are applied
     * here.
     */
    override fun <T> buildRequest(resultType: Class<T>): IRequest<T> {
        val request = RequestImpl<T>()
        request.mResponseType = resultType
        return request
    }




    /**
     *  创建一个http配置类
     * */
    override fun config(): IHttpService.IHttpConfig {
        // Each call makes a new HttpConfigImpl on this same service, so every setter changes the
        // service at once, even before apply.
        return HttpConfigImpl(this)
    }

    override fun <T> create(service: Class<T>): T {
        ClazzTypeUtils.validateServiceInterface(service)
        return Proxy.newProxyInstance(service.classLoader, arrayOf<Class<*>>(service), object : InvocationHandler {
            override fun invoke(proxy: Any, method: Method, args: Array<out Any>?): Any {
                // Methods declared by Any, such as toString, equals and hashCode, are not treated
                // as API calls. They run on the handler object.
                if (method.declaringClass == Any::class.java) {
                    return method.invoke(this, *(args ?: arrayOf<Any>()))
                }
                // The request is parsed from the annotations again on every call. Nothing is
                // cached per method.
                return loadApiService(method, args)
            }
        }) as T
    }


    private fun loadApiService(method: Method, args: Array<out Any>?): Any {
        val startCreate = System.currentTimeMillis()
        //获取方法上的注解
        val annotations = method.annotations
        // 获取方法参数上的注解
        val parameterAnnotations: Array<Array<Annotation>> = method.parameterAnnotations
        // 获取方法的参数列表
        val parameterTypes: Array<Type> = method.genericParameterTypes
        val builder = RequestBuilder<Any>()
        for (annotation in annotations) {
            // Method annotations are read first and get the base URL map and the https flag.
            // Parameter annotations are handled after them.
            AnnotationConverter.parseMethodAnnotation(builder, annotation, baseUrlMap, convertToHttps)
        }

        //解析方法的参数上的注解
        val length: Int = parameterAnnotations.size
        // Index j matches the parameter's annotations, its generic type and its argument. When
        // args is null, no parameter is parsed.
        for (j in 0 until length) {
            args?.let {
                AnnotationConverter.parseParameAnnotation(builder, parameterAnnotations[j], parameterTypes[j], args[j])
            }
        }

        val returnType = method.genericReturnType
        val request = builder.toRequest()

        // The type comes from the generic return type and replaces any type the builder set.
        val resultType = ClazzTypeUtils.getCallResponseType(returnType)
        request.mResponseType = resultType
        val endCreate = System.currentTimeMillis()
        val costCreate = endCreate - startCreate
        // Logs the time taken to build the request, in milliseconds.
        Log.d("HttpService", "cost = $costCreate ")
        // The adapter is chosen by return type and method annotations. Whatever its adapt returns
        // becomes the result of the proxy call.
        return callAdapter<Any, Any>(returnType, annotations).adapt(request)
    }



    class HttpConfigImpl(private var httpService: HttpService) : IHttpService.IHttpConfig {

        override fun setCurrentRetryCount(retryCount: Int): HttpConfigImpl {
            this.httpService.retryCount = retryCount
            return this
        }

        override fun addRequestAdapterFactory(requestAdapterFactory: RequestAdapter.Factory): HttpConfigImpl {
            this.httpService.adapterFactories.add(requestAdapterFactory)
            return this
        }

        /**
         * The interceptors are added in the order given, after any already registered.
         */
        override fun addRequestInterceptor(vararg requestInterceptor: IRequestInterceptor): HttpConfigImpl {
            httpService.requestInterceptors.addAll(requestInterceptor)
            return this
        }

        override fun addResponseInterceptor(vararg interceptor: IResponseInterceptor): HttpConfigImpl {
            httpService.responseInterceptor.addAll(interceptor)
            return this
        }

        override fun convertToHttps(convertToHttps: Boolean): HttpConfigImpl {
            httpService.convertToHttps = convertToHttps
            return this
        }

        override fun hostnameVerifier(hostnameVerifier: HostnameVerifier): HttpConfigImpl {
            httpService.hostnameVerifier = hostnameVerifier
            return this
        }

        override fun setConnectTimeout(connTimeOut: Long, unit: TimeUnit): IHttpService.IHttpConfig {
            httpService.connTimeout = unit.toMillis(connTimeOut)
            return this
        }

        override fun useLog(useLog: Boolean): HttpConfigImpl {
            httpService.useLog = useLog
            return this
        }

        override fun dns(dns: IDns): HttpConfigImpl {
            httpService.dns = dns
            return this
        }

        override fun useCache(useCache: Boolean): HttpConfigImpl {
            httpService.useCache = useCache
            return this
        }

        override fun setCacheMaxAge(maxAge: Long): HttpConfigImpl {
            httpService.maxAge = maxAge
            return this
        }

        override fun putBaseUrlMapping(key: String, url: String): HttpConfigImpl {
            // The map is created on first use as a synchronized LinkedHashMap, so keys keep
            // insertion order. Putting an existing key replaces its URL.
            if (httpService.baseUrlMap == null) {
                httpService.baseUrlMap = Collections.synchronizedMap(LinkedHashMap<String, String>())
            }
            httpService.baseUrlMap?.put(key, url)
            return this
        }

        override fun reportMatrixReturnCode(sCode: Int): HttpConfigImpl {
            // Each call adds another interceptor. Calling it twice with the same code registers
            // two.
            httpService.responseInterceptor.add(MetricsRespInterceptor(sCode))
            return this
        }

        fun proxySelector(proxySelector: ProxySelector): HttpConfigImpl {
            return this
        }

        fun proxy(proxy: java.net.Proxy): HttpConfigImpl {
            return this
        }

        fun sslSocketFactory(sslSocketFactory: SSLSocketFactory, trustManager: X509TrustManager): HttpConfigImpl {
            return this
        }

        override fun readTimeout(timeout: Long, unit: TimeUnit): HttpConfigImpl {
            httpService.readTimeout = unit.toMillis(timeout)
            return this
        }

        override fun writeTimeout(timeout: Long, unit: TimeUnit): HttpConfigImpl {
            httpService.wirteTimeout = unit.toMillis(timeout)
            return this
        }

        /**
         * Until apply runs, HttpManager has not been given this service.
         */
        override fun apply(): IHttpService {
            HttpManager.initHttpService(httpService)
            return httpService
        }

    }


}
