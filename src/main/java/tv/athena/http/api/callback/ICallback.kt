/*
 * Receives the outcome of an asynchronous request, with one method for success and one for
 * failure.
 */
package tv.athena.http.api.callback

import java.io.IOException
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse

/**
 * 用来回调异步请求的结果
 */
interface ICallback<T> {

    @Throws(IOException::class)
    fun onResponse(response: IResponse<T>)

    /**
     * cause may be null.
     */
    fun onFailure(request: IRequest<T>, cause: Throwable?)
}
