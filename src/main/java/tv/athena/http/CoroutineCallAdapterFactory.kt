/*
 * Lets HTTP service methods declared to return a kotlinx Deferred run asynchronously: get inspects
 * the declared return type and picks an adapter, and each adapter enqueues the request with a
 * callback that completes a CompletableDeferred. Deferred<IResponse<Foo>> yields the whole
 * response, any other Deferred<Foo> yields only the body, and cancelling the Deferred cancels the
 * underlying request.
 */
package tv.athena.http

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred


import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.RequestAdapter
import tv.athena.http.api.callback.ICallback
import tv.athena.util.ClazzTypeUtils

internal class CoroutineCallAdapterFactory private constructor() : RequestAdapter.Factory() {

    @Suppress("UNCHECKED_CAST")
    override fun get(
        returnType: Type, annotations: Array<Annotation>,
        httpService: IHttpService
    ): RequestAdapter<*, *>? {
         // Returning null rather than throwing signals that this factory does not handle the
         // return type.
         if (Deferred::class.java != ClazzTypeUtils.getRawType(returnType)) {
            return null
        }
        if (returnType !is ParameterizedType) {
            throw IllegalStateException("Deferred return type must be parameterized " + "as Deferred<Foo> or Deferred<out Foo>")
        }

        // Example: for Deferred<IResponse<User>> the responseType is IResponse<User>, its raw
        // class matches IResponse and User is passed on; for Deferred<User> the check fails and
        // BodyCallAdapter gets User itself.
        val responseType = ClazzTypeUtils.getParameterUpperBound(0, returnType)
        val state = ClazzTypeUtils.getRawType(responseType)

        val adapter = if (state.isAssignableFrom(
                IResponse::class.java
            )) {
            if (responseType !is ParameterizedType) {
                throw IllegalStateException(
                    "Response must be parameterized " + "as Response<Foo> or Response<out Foo>"
                )
            }
            val bean = ClazzTypeUtils.getParameterUpperBound(0, responseType)
            ResponseCallAdapter<Any>(
                bean
            )
        } else {
            BodyCallAdapter<Any>(
                responseType
            )
        }

        return adapter
    }

    @Suppress("UNCHECKED_CAST")
    internal class BodyCallAdapter<T>(private val responseType: Type) : RequestAdapter<T, Deferred<out T>> {

        override fun responseType(): Type=responseType

        override fun adapt(request: IRequest<T>): Deferred<T> {
            val deffered = CompletableDeferred<T>()
            // Only a cancelled Deferred cancels the request; completion from the callbacks also
            // runs this handler but leaves the request alone.
            deffered.invokeOnCompletion {
                if (deffered.isCancelled) {
                    request.cancel()
                }
            }
            request.enqueue(object : ICallback<T> {

                override fun onFailure(request: IRequest<T>, t: Throwable?) {
                    // A null throwable is replaced so the Deferred still fails with an exception
                    // naming the request.
                    deffered.completeExceptionally(t?:Exception("http request error $request"))
                }

                override fun onResponse(response: IResponse<T>) {
                    // A null result fails the Deferred instead of completing it with null, so
                    // awaiting callers get a non-null body or an exception.
                    val body=response.getResult() as? T
                    if (body!=null) {
                        deffered.complete(body)
                    } else {
                        deffered.completeExceptionally(Exception("http response error $response"))
                    }
                }

            })
            return deffered
        }
    }

    @Suppress("UNCHECKED_CAST")
    internal class ResponseCallAdapter<T>(private val responseType: Type) : RequestAdapter<T, Deferred<out IResponse<T>>> {
        override fun responseType(): Type = responseType

        override fun adapt(request: IRequest<T>): Deferred<IResponse<T>> {
            val deffered = CompletableDeferred<IResponse<T>>()
            deffered.invokeOnCompletion {
                if (deffered.isCancelled) {
                    request.cancel()
                }
            }
            request.enqueue(object : ICallback<T> {

                override fun onFailure(request: IRequest<T>, t: Throwable?) {
                    deffered.completeExceptionally(t?:Exception("http request error $request"))
                }

                override fun onResponse(response: IResponse<T>) {
                    // The whole response is delivered even when its result is null, leaving that
                    // check to the caller.
                    deffered.complete(response as IResponse<T>)
                }

            })
            return deffered
        }
    }

    companion object {

        fun create(): CoroutineCallAdapterFactory {
            return CoroutineCallAdapterFactory()
        }
    }
}
