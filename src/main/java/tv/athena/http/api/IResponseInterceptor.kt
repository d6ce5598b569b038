/*
 * Hook given a request with its response, a time value and an error; response and error may each
 * be null.
 */
package tv.athena.http.api

import java.io.IOException

interface IResponseInterceptor {
    /**
     * Intercept response
     */
    @Throws(IOException::class)
    fun intercept(request: IRequest<*>, response: IResponse<*>?, time: Long, error: Throwable?)
}
