/*
 * Response wrapper with result, request and headers. The status code is -1 unless an
 * implementation overrides it.
 */
package tv.athena.http.api

/**
 * <p> Http Service Response
 */
interface IResponse<T> {

    fun getStatusCode(): Int = -1

    fun getResult(): T?

    fun getRequest(): IRequest<T>?

    fun getHeaders(): Map<String, String>

    fun getHeader(key: String): String?

}
