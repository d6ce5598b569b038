/*
 * Hook given an outgoing request; it returns a Boolean and may throw IOException.
 */
package tv.athena.http.api

import java.io.IOException

interface IRequestInterceptor {
    /**
     * Intercept request
     */
    @Throws(IOException::class)
    fun intercept(request: IRequest<*>): Boolean
}
