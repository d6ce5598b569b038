/*
 * Wraps one HTTP response (status code, headers, the OkHttp body and the request it answers) and
 * gives typed access to the result. getResult picks the form from the target type: a plain String
 * class gets the body text, an InputStream class gets the body's byte stream, and any other type
 * is parsed from the text as JSON through JsonParser.
 */
package tv.athena.http

import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Type
import okhttp3.ResponseBody
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.util.JsonParser

class ResponseImpl<T>(private val mResponseType: Type)  : IResponse<T> {

    var mRequest: IRequest<T>? = null

    var mCode: Int? = -1

    var mHeaders:  MutableMap<String,String> = mutableMapOf()

    var mContent : String? = null

    var isClose : Boolean = false

    var okHttpResponseBody: ResponseBody? = null

    // reads the body only once; later calls return the cached content
    @Throws(IOException::class)
    fun getContent(): String?{
        if(!isClose && (mContent == null || mContent!!.isEmpty())) {
            mContent =  okHttpResponseBody?.string()

            // The body is marked consumed even when there is none, so a null result is not read
            // again.
            isClose = true
        }

        return mContent
    }

    override fun getHeader(key: String): String?  {
        return mHeaders[key]
    }

    override fun getHeaders(): MutableMap<String, String> {

        return mHeaders
    }

    override fun getRequest(): IRequest<T>? {
        return mRequest
    }

    override fun getResult(): T? {
        try {
            // Only plain Class types reach these checks; a parameterized type such as List<Foo>
            // always goes to JSON parsing.
            if (mResponseType is Class<*>) {
                if (String::class.java.isAssignableFrom(mResponseType)) {
                    return getContent() as T?
                }
                if (InputStream::class.java.isAssignableFrom(mResponseType)) {
                    return okHttpResponseBody?.byteStream() as T?
                }
            }
            // Null content makes the !! throw; that error, like a parse failure, is caught below
            // and the method returns null.
            return JsonParser.parseObject<T?>(getContent()!!, mResponseType)
        } catch (e: Exception) {
        }

        return null
    }

    /**
     * 获取http请求的状态码，比如：200。
     *
     * @return http请求的状态码
     */
    override fun getStatusCode(): Int {
        // A null code maps to -1, the same value the field starts with.
        return mCode?:-1
    }

    override fun toString(): String {
        return "ResponseImpl(mCode=$mCode, mHeaders=$mHeaders)"
    }

}
