/*
 * Turns this library's request objects into OkHttp calls and runs them, either queued with a
 * callback or blocking. A request first passes every registered request interceptor, and if one
 * refuses, nothing is sent. The call is then built, with query parameters for GET/HEAD and
 * otherwise a body taken from multipart parts, params or a raw body, and dispatched through
 * FirebasePerfOkHttpClient on the shared mOkHttpClient. Response interceptors then get each
 * outcome with the time elapsed since the request was marked executed. initHttpService must run
 * before any request, because it sets mHttpService and builds the client that every call reads.
 */
package tv.athena.http

import android.util.Log
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import okio.ByteString
import org.json.JSONArray
import org.json.JSONObject
import tv.athena.http.api.IRequestInterceptor
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback
import tv.athena.http.exception.HttpException
import tv.athena.http.okhttp.NetCacheInterceptor
import tv.athena.http.okhttp.OkHttpDns
import tv.athena.http.okhttp.ResponseCacheInterceptor
import tv.athena.http.okhttp.RetryInterceptor
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import tv.athena.util.StorageUtils

object HttpManager {
    var TAG = "HttpManager"
        private set

    /**
     * Reading this before initOkHttp has run throws UninitializedPropertyAccessException;
     * reassigning it affects only calls built afterwards.
     */
    lateinit var mOkHttpClient: OkHttpClient
    internal lateinit var mHttpService: HttpService

    /**
     * These are the fallback media types in getRequestBody, used only when the request has no
     * Content-Type header.
     */
    val TEXT = MediaType.parse("text/plain; charset=utf-8")
    val STREAM = MediaType.parse("application/octet-stream")
    val JSON = MediaType.parse("application/json; charset=utf-8")

    private fun <T> buildOkHttpCall(request: RequestImpl<T>): Call {
        val builder = Request.Builder()
        // GET and HEAD send no body: their params go into the URL's query.
        val noBody = request.mMethod == "GET" || request.mMethod == "HEAD"
        // HttpUrl.get throws IllegalArgumentException for a URL that is not http or https, and
        // nothing here catches it, so it reaches the caller of enqueue or execute.
        val url = HttpUrl.get(request.mUrl).newBuilder()
        if (noBody) request.mParams?.forEach { (key, value) -> url.addQueryParameter(key, value) }
        builder.url(url.build())
        request.mHeaders?.forEach { (key, value) ->
            builder.addHeader(key, value)
        }
        // OkHttp rejects POST or PUT without a body, so an empty body stands in when
        // buildRequestBody finds nothing to send.
        builder.method(request.mMethod,
                if (noBody) null else buildRequestBody(request) ?: RequestBody.create(null, ByteArray(0)))
        val requestOk = builder.build()

        return mOkHttpClient.newCall(requestOk)
    }

    /**
     * Only one source is used, in this order: multipart parts (which also take the params), then
     * params as a form, then mBody. A request with both params and mBody sends only the form, and
     * mBody is ignored.
     */
    private fun <T> buildRequestBody(request: RequestImpl<T>): RequestBody? {
        var result: RequestBody? = null
        request.mMultipartBodyList?.let {
            result = getMultiBody(request)
        } ?: run {
            request.mParams?.let {
                result = getFormBody(request)
            } ?: run {
                request.mBody?.let {
                    result = getRequestBody(request)
                }
            }
        }

        // Wrapping happens after the body is chosen, so progress can be reported for any of the
        // three body kinds.
        return if (request.mProgressListener != null && result != null) {
            ProgressRequestBody(result!!, request.mProgressListener)
        } else {
            result
        }
    }

    private fun <T> getFormBody(request: RequestImpl<T>): RequestBody? {
        val formBody = FormBody.Builder()
        request.mParams?.forEach {
            formBody.add(it.key, it.value)
        }
        return formBody.build()
    }

    private fun <T> getMultiBody(request: RequestImpl<T>): RequestBody? {
        val multipartBody = okhttp3.MultipartBody.Builder()
        // If mMultiPartType does not parse, setType is skipped and the builder keeps OkHttp's
        // default multipart type.
        MediaType.parse(request.mMultiPartType)?.let {
            multipartBody.setType(it)
        }

        request.mMultipartBodyList?.forEach {
            multipartBody.addFormDataPart(
                    it.name,
                    it.fileName,
                    RequestBody.create(MediaType.parse(it.mimeType), it.file)
            )
        }
        // Params are added as plain text fields after all file parts.
        request.mParams?.forEach {
            multipartBody.addFormDataPart(it.key, it.value)
        }
        return multipartBody.build()
    }

    private fun getRequestBody(request: RequestImpl<*>): RequestBody? {
        var result: RequestBody? = null
        val body = request.mBody
        // A Content-Type header set on the request overrides every default media type below.
        val mediaType = request.getHeader("Content-Type")?.let { MediaType.parse(it) }
        when (body) {
            is String -> {
                result = if (isJson(body)) {
                    RequestBody.create(mediaType ?: JSON, body.toString())
                } else {
                    RequestBody.create(mediaType ?: TEXT, body)
                }
            }
            is ByteString -> result = RequestBody.create(mediaType ?: STREAM, body)
            is File -> result = RequestBody.create(mediaType ?: STREAM, body)
            is ByteArray -> result = RequestBody.create(mediaType ?: STREAM, body)
            is JSONObject, is JSONArray -> {
                result = RequestBody.create(mediaType ?: JSON, body.toString())
            }
            is RequestBody -> result = body
            else -> result = RequestBody.create(mediaType, body.toString())
        }
        return result
    }

    /**
     * Object parsing is tried first, then array parsing. "{\"a\":1}" and "[1,2]" return true,
     * while "hello" fails both and returns false.
     */
    private fun isJson(str: String): Boolean {
        var result = false
        try {
            JSONObject(str)
            result = true
        } catch (ex: Exception) {
            try {
                JSONArray(str)
                result = true
            } catch (ex: Exception) {
                result = false
            }
        }
        return result
    }

    /**
     * Interceptors run in list order, and the first false stops the loop, so later ones are not
     * called. The request is marked executed and timed only when all of them pass, and
     * onResponseIntercept measures elapsed time from that mark.
     */
    private fun <T> onRequestIntercept(request: RequestImpl<T>): Boolean {
        val iRequestInterceptors = mHttpService.requestInterceptors
        for (iRequestInterceptor: IRequestInterceptor in iRequestInterceptors) {
            if (!iRequestInterceptor.intercept(request)) return false
        }
        request.mIsExecuted = true
        request.mExecuteTime = System.currentTimeMillis()
        Log.i(TAG, "Request = $request ")
        return true
    }

    internal fun <T> onResponseIntercept(
        request: RequestImpl<T>,
        response: ResponseImpl<*>?,
        e: IOException?
    ) {
        val interceptor = mHttpService.responseInterceptor
        interceptor.forEach {
            it.intercept(request, response, System.currentTimeMillis() - request.mExecuteTime, e)
        }
    }

    /**
     * When res is null, the returned response keeps its default code and no headers. The OkHttp
     * body is stored unread, so whoever gets the response is the one who reads it.
     */
    internal fun <T> parseResponse(request: RequestImpl<T>, res: okhttp3.Response?): ResponseImpl<T> {
        val response = ResponseImpl<T>(request.mResponseType)
        res?.let { r ->
            response.mCode = r.code()
            response.okHttpResponseBody = r.body()

            response.mRequest = request
            r.headers()?.run {
                toMultimap()?.run {
                    forEach {
                        // Only the first value of a repeated header is kept.
                        response.mHeaders.put(it.key, it.value[0])
                    }
                }
            }
        }

        // Response interceptors run here for every parsed response, whether the code is 2xx or
        // not.
        onResponseIntercept(request, response, null)

        return response
    }

    /**
     * Callbacks run on OkHttp's dispatcher thread, not on the caller's thread. An interceptor
     * rejection is reported at once as HttpException with code -1, and no call is created.
     */
    fun <T> enqueue(requestImpl: RequestImpl<T>, callback: ICallback<T>) {
        if (!onRequestIntercept(requestImpl)) {
            callback.onFailure(requestImpl, HttpException(-1,
                    "requestInterceptors make this request stop "))
            return
        }
        requestImpl.mCall = buildOkHttpCall(requestImpl)
        requestImpl.mCall?.run {
            FirebasePerfOkHttpClient.enqueue(this, object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    Log.w(TAG, "onFailure =  $requestImpl Error  = ${e?.message}")

                    // For a transport failure there is no response, so interceptors get null and
                    // the IOException.
                    onResponseIntercept(requestImpl, null, e)

                    callback.onFailure(requestImpl, e)
                }

                override fun onResponse(call: Call?, response: okhttp3.Response?) {
                    val res = parseResponse(requestImpl, response)

                    Log.i(TAG, "onResponse, ${response?.code()} ${response?.message()}")
                    // For example, 204 goes to onResponse with its body left open for the
                    // callback. A 404 becomes onFailure with HttpException(404, message), and the
                    // response is closed here.
                    if (res.mCode in 200..299) {
                        callback.onResponse(res)
                    } else {
                        callback.onFailure(requestImpl,
                                response?.run { HttpException(code(), message()) })
                        response?.close()
                    }
                }
            })
        }
    }

    /**
     * Blocking, so it must not run on the main thread. It returns null both when an interceptor
     * refuses and when the call throws. In the throwing case, response interceptors are not
     * notified, because parseResponse is never reached.
     */
    fun <T> execute(request: RequestImpl<T>): IResponse<T>? {
        if (!onRequestIntercept(request)) return null
        request.mCall = buildOkHttpCall(request)
        var response: ResponseImpl<T>? = null
        try {
            response = parseResponse(request, request.mCall?.run {
                FirebasePerfOkHttpClient.execute(this)
            })

        } catch (e: Exception) {
            KLog.e(TAG, "execute onResponse()->  :HTTP ERROR  ", e)
        }
        return response
    }

    internal fun initHttpService(httpService: HttpService) {
        mHttpService = httpService
        // initOkHttp reads mHttpService, so the assignment above must come first.
        initOkHttp()
    }

    fun initOkHttp() {
        val builder = OkHttpClient.Builder()
        builder.retryOnConnectionFailure(true)
        builder.followRedirects(true)

        builder.connectTimeout(mHttpService.connTimeout, TimeUnit.MILLISECONDS)
        builder.readTimeout(mHttpService.readTimeout, TimeUnit.MILLISECONDS)
        builder.writeTimeout(mHttpService.wirteTimeout, TimeUnit.MILLISECONDS)

        mHttpService.dns?.let {
            builder.dns(OkHttpDns(it))
        }

        // Application interceptors run in the order added, so retry runs before the cache and
        // logging interceptors.
        if (mHttpService.retryCount > 0) {
            builder.addInterceptor(RetryInterceptor(mHttpService.retryCount))
        }

        //开启缓存功能
        if (mHttpService.useCache) {

            Log.d(TAG, "network cache filePath " + StorageUtils.getCacheDir(RuntimeInfo.getSAppContext()))
            val cacheDir = File(StorageUtils.getCacheDir(RuntimeInfo.getSAppContext()).toString(), "network");
            //缓存路径和大小(10M)
            builder.cache(Cache(cacheDir, 1024 * 1024 * 10))
            // One cache interceptor is registered as a network interceptor and the other as an
            // application interceptor, so they sit at different points of OkHttp's chain.
            builder.addNetworkInterceptor(ResponseCacheInterceptor(mHttpService.maxAge))
            builder.addInterceptor(NetCacheInterceptor(mHttpService.maxAge))
        }

        //开启日志
        if (mHttpService.useLog) {
            val loggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger
            { message -> KLog.d("HttpLog", " $message") })
            // At BASIC level, only the request and response lines are logged, not headers or
            // bodies.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)
            builder.addInterceptor(loggingInterceptor)
        }

        mHttpService.hostnameVerifier?.let {
            builder.hostnameVerifier(it)
        }

        mOkHttpClient = builder.build()
    }
}
