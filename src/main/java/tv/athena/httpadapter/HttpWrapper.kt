/*
 * Offers a small DSL for HTTP calls: the top-level functions create an HttpWrapper, run the init
 * lambda to fill url, method, headers, params, body and callbacks, then build an IRequest through
 * the IHttpService from Axis. enqueue sends it asynchronously and routes the outcome to the stored
 * callbacks, while exclude runs it synchronously and returns the response. With no service or
 * builder available, nothing is sent, no callback fires and exclude returns null.
 */
package tv.athena.httpadapter

import tv.athena.core.axis.Axis
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback

class HttpWrapper<T> {
    /**
     * Both callbacks default to no-ops, so results are dropped when no handler was set.
     */
    private var _success: (T) -> Unit = {}
    private var _fail: ((request: IRequest<T>, error: Throwable) -> Unit) = { _, _ -> }
    var url: String = ""
    var method: String = "GET"
    var headers: Map<String, String>? = null
    var params: Map<String, String>? = null
    var body: Any? = null

    fun enqueue(clazz: Class<T>) {
        Axis.getService(IHttpService::class.java)
                ?.buildRequest(clazz)
                ?.apply {
                    //必要参数
                    setUrl(url)
                    setMethod(method)
                    addHeaders(headers)
                    addHttpParams(params)
                    // The body is only set when non-null.
                    body?.also {
                        setBody(it)
                    }
                }?.let { builtRequest ->
                    builtRequest.enqueue(object : ICallback<T> {
                        override fun onFailure(request: IRequest<T>, error: Throwable?) {
                            // A null error is replaced by a generic Exception, so _fail always
                            // receives a non-null Throwable.
                            _fail(request, error ?: Exception("http request error "))
                        }

                        override fun onResponse(response: IResponse<T>) {
                            // A null result counts as a failure reported with the status code, so
                            // _success only sees non-null values.
                            response.getResult()?.also {
                                _success(it)
                            } ?: run { _fail(builtRequest, Exception("statusCode :${response.getStatusCode()} result is null")) }
                        }
                    })
                }
    }

    fun exclude(clazz: Class<T>): IResponse<T>? {
        return Axis.getService(IHttpService::class.java)
                ?.buildRequest(clazz)
                ?.apply {
                    //必要参数
                    setUrl(url)
                    setMethod(method)
                    addHeaders(headers)
                    addHttpParams(params)
                    body?.also {
                        setBody(it)
                    }
                }?.execute()
    }

    fun onSuccess(onSuccess: (T) -> Unit) {
        _success = onSuccess
    }

    fun onFail(onError: ((request: IRequest<T>, error: Throwable) -> Unit)) {
        _fail = onError
    }

}


/**
 * 请求结果直接以String返回
 */
fun httpEnqueue(init: HttpWrapper<String>.() -> Unit) {
    httpEnqueue(String::class.java, init)
}

fun httpExecute(init: HttpWrapper<String>.() -> Unit): IResponse<String>? {
    return httpExecute(String::class.java, init)
}


fun <M> httpEnqueue(resultType: Class<M>, init: HttpWrapper<M>.() -> Unit) {
    HttpWrapper<M>().apply {
        // init runs first so every field is filled before the request is built.
        init()
    }.enqueue(resultType)
}

fun <M> httpExecute(resultType: Class<M>, init: HttpWrapper<M>.() -> Unit): IResponse<M>? {
    return HttpWrapper<M>().apply { init() }.exclude(resultType)
}
