package tv.athena.http.api

import java.lang.reflect.Type

/**
 * R is the request result type it consumes, and T is what adapt produces.
 */
interface RequestAdapter<R, out T> {

    /**
     * Factories are registered through IHttpConfig.addRequestAdapterFactory. One returning null
     * declines that return type.
     */
    abstract class Factory {
        /**
         * Returns a request adapter for interface methods that return `returnType`, or null if it
         * cannot be handled by this factory.
         */
        abstract operator fun get(returnType: Type, annotations: Array<Annotation>, httpService: IHttpService): RequestAdapter<*, *>?
    }

    /**
     * Returns the value type that this adapter uses when adapting the HTTP response body.
     */
    fun responseType(): Type

    /**
     * Returns an instance of `T` adapted from [request].
     *
     */
    fun adapt(request: IRequest<R>): T

}
