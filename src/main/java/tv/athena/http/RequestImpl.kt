/*
 * Holds the settings of one HTTP request (URL, method, headers, parameters, body, multipart parts,
 * progress listener and expected result type), filled through chained setters that each return the
 * same instance. Header, parameter and multipart collections stay null until the first value is
 * added, so anyone reading them must handle null. Running the request is handed to HttpManager
 * through enqueue or execute, which pass this object itself. Cancelling and checking for
 * cancellation both work through the OkHttp Call held in mCall.
 */
package tv.athena.http

import java.lang.reflect.Type
import okhttp3.Call
import tv.athena.http.api.IMultipartBody
import tv.athena.http.api.IResponse
import tv.athena.http.api.IUpLoadRequest
import tv.athena.http.api.callback.ICallback
import tv.athena.http.api.callback.IProgressListener

class RequestImpl<T> : IUpLoadRequest<T> {

    var mExecuteTime: Long = 0L

    /**
     * Set only through setBody; stays null when no body was given.
     */
    var mBody: Any? = null

    /**
     * 请求的URL地址。
     */
    var mUrl: String = ""

    /**
     * 请求方法，默认为 GET。
     */
    var mMethod: String = "GET"

    /**
     * 请求的消息头。
     */
    var mHeaders: MutableMap<String, String>? = null

    /**
     * 请求的参数。
     */
    var mParams: MutableMap<String, String>? = null

    /**
     * 标记该请求是否已被执行。
     */
    var mIsExecuted: Boolean = false


    /**
     *多媒体上传类型
     */
    var mMultiPartType: String? = null


    /**
     * 响应Body的类型。
     */
    lateinit var mResponseType: Type

    /**
     * Null until setProgressListener is called.
     */
    var mProgressListener: IProgressListener? = null

    var mMultipartBodyList: MutableList<IMultipartBody>? = null

    /**
     * While this is null, cancel does nothing and both cancel and isCanceled report false.
     */
    var mCall: Call? = null

    override fun getUrl(): String {
        return mUrl
    }

    override fun getMethod(): String {
        return mMethod
    }

    override fun getHeader(name: String): String? {
        return mHeaders?.get(name)
    }

    override fun getHeaders(): MutableMap<String, String>? {
        return mHeaders
    }

    override fun getHttpParam(name: String): String? {
        return mParams?.get(name)
    }

    override fun getHttpParams(): MutableMap<String, String>? {
        return mParams
    }

    override fun setBody(body: Any) {
        mBody = body
    }

    override fun isCanceled(): Boolean {
        return mCall?.isCanceled() ?: false
    }

    override fun cancel(): Boolean {
        mCall?.cancel()
        // Reports the state after the cancel attempt rather than whether this call caused it, so a
        // call that was already cancelled also yields true.
        return mCall?.isCanceled() ?: false
    }

    override fun enqueue(callback: ICallback<T>) {
        // Hands this request object and the callback to HttpManager; nothing in this object is
        // changed here.
        HttpManager.enqueue(this, callback)
    }

    override fun execute(): IResponse<T>? {
        return HttpManager.execute(this)
    }


    override fun setUrl(url: String): RequestImpl<T> {
        this.mUrl = url
        return this
    }

    override fun setMethod(method: String): RequestImpl<T> {
        mMethod = method
        return this
    }

    override fun addHeader(name: String, value: String?): RequestImpl<T> {
        // A null value is skipped rather than stored, and a header whose name already exists is
        // replaced, since headers live in a map keyed by name.
        if (value != null) {
            checkHeadersMap()
            this.mHeaders?.put(name, value)
        }
        return this
    }

    override fun addHeaders(headers: Map<String, String>?): RequestImpl<T> {
        if (headers != null) {
            checkHeadersMap()
            // putAll overwrites entries whose names are already present and keeps the rest.
            this.mHeaders?.putAll(headers)
        }
        return this
    }

    override fun addHttpParam(name: String, value: String?): RequestImpl<T> {
        // Same rules as headers: null values are dropped and a repeated name keeps only the last
        // value.
        if (value != null) {
            checkParamsMap()
            this.mParams?.put(name, value)
        }
        return this
    }

    override fun addHttpParams(params: Map<String, String>?): RequestImpl<T> {
        if (params != null) {
            checkParamsMap()
            this.mParams?.putAll(params)
        }
        return this
    }

    fun setMultiPartType(multiPartType: String): RequestImpl<T> {
        mMultiPartType = multiPartType
        return this
    }


    override fun setProgressListener(progressListener: IProgressListener): RequestImpl<T> {
        mProgressListener = progressListener
        return this
    }

    /**
     * 添加上传数据
     */
    fun addMultipartBody(args: IMultipartBody): RequestImpl<T> {
        // The list is created on first use, so mMultipartBodyList stays null for requests without
        // parts; parts keep the order they were added in.
        if (mMultipartBodyList == null) {
            mMultipartBodyList = mutableListOf()
        }
        mMultipartBodyList?.add(args)
        return this
    }

    fun addMultipartBodys(args: List<IMultipartBody>): RequestImpl<T> {
        if (mMultipartBodyList == null) {
            mMultipartBodyList = mutableListOf()
        }
        mMultipartBodyList?.addAll(args)
        return this
    }

    /**
     * Creates the map only on first use, keeping mHeaders null for requests that never add a
     * header.
     */
    private fun checkHeadersMap() {
        if (mHeaders == null) {
            mHeaders = mutableMapOf()
        }
    }

    private fun checkParamsMap() {
        if (mParams == null) {
            mParams = mutableMapOf()
        }
    }

    /**
     * Leaves out the body, multipart parts and listener, so the output stays short.
     */
    override fun toString(): String {
        return "RequestImpl(mUrl='$mUrl', mMethod='$mMethod', mHeaders=$mHeaders, mParams=$mParams, mIsExecuted=$mIsExecuted, " +
                " mMultiPartType=$mMultiPartType)"
    }


}
