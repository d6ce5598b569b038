/*
 * Adapter factory that accepts any method whose declared return type's raw class is IRequest or a
 * subtype and hands the built request back unchanged, so the caller drives execution itself; the
 * response type comes from ClazzTypeUtils.getCallResponseType.
 */
package tv.athena.http

import java.lang.reflect.Type

import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.RequestAdapter
import tv.athena.util.ClazzTypeUtils

internal class DefaultRequestAdapterFactory  : RequestAdapter.Factory() {
    override fun get(
        returnType: Type, annotations: Array<Annotation>,
        httpService: IHttpService
    ): RequestAdapter<*, IRequest<*>>? {
        if (!IRequest::class.java.isAssignableFrom(ClazzTypeUtils.getRawType(returnType))) {
            return null
        }

        val callResponseType = ClazzTypeUtils.getCallResponseType(returnType)
        return object : RequestAdapter<Any, IRequest<*>> {
           override fun responseType() = callResponseType

            override fun adapt(request: IRequest<Any>): IRequest<*> {
                return request
            }
        }
    }
}
