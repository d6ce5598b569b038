package tv.athena.http.api

import tv.athena.http.api.callback.ICallback

/**
 * <p> Http Service Request
 */
interface IRequest<T> {

    /**
     * The map may be null, not only empty.
     */
    fun getHttpParams(): Map<String, String>?

    fun getHttpParam(name: String): String?

    fun addHttpParam(name: String, value: String?): IRequest<T>

    /**
     * A null map is allowed by the signature.
     */
    fun addHttpParams(params: Map<String, String>?): IRequest<T>

    fun getHeaders(): Map<String, String>?

    fun getHeader(name: String): String?

    fun addHeader(name: String, value: String?): IRequest<T>

    fun addHeaders(headers: Map<String, String>?): IRequest<T>

    fun getUrl(): String?

    fun getMethod(): String

    /**
     * Current Request Canceled
     */
    fun isCanceled(): Boolean

    /**
     * Runs the request synchronously. It may return null instead of a response.
     */
    fun execute(): IResponse<T>?

    /**
     * Current Request enqueue to queue
     *
     * @param callback : callback about request call back
     */
    fun enqueue(callback: ICallback<T>)

    /**
     * Unlike the other setters, this returns nothing, so it cannot be chained.
     */
    fun setBody(body: Any)

    fun setMethod(method: String): IRequest<T>

    fun setUrl(url: String): IRequest<T>

    fun cancel(): Boolean

}
