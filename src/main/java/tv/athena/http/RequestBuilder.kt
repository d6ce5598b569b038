/*
 * Collects the parts of one request. Headers, body, POST params, multipart parts and method go
 * straight into the RequestImpl. The URL and GET params are kept here until toRequest joins them
 * into the final URL with createUrl.
 */
package tv.athena.http

import android.net.Uri
import android.util.Log

import tv.athena.http.api.IMultipartBody

internal class RequestBuilder<T> {

    var mRequest: RequestImpl<T> = RequestImpl()

    /**
     * When this is set, it is used in place of mRelativeUrl.
     */
    var mGotUrl: String? = null

    //相对路径
    private var mRelativeUrl = ""
    //完整详细的完整url
    private val mUrlBuilder = StringBuilder()

    private val mGetParamBuilder = StringBuilder()

    fun setRelativeUrl(url: String): RequestBuilder<T> {
        Log.e("HttpService:", "builder   --url:" + url)
        mRelativeUrl = url
        return this
    }

    fun setBody(body:Any):RequestBuilder<T>{
        mRequest.mBody = body
        return this
    }


    fun setMultiPartType(multiPartType: String): RequestBuilder<T> {
        mRequest.setMultiPartType(multiPartType)
        return this
    }

    fun addHeader(name: String, value: String): RequestBuilder<T> {
        mRequest.addHeader(name, value)
        return this
    }

    fun addHeaders(headers: Map<String, String>): RequestBuilder<T> {
        mRequest.addHeaders(headers)
        return this
    }

    fun addGetParam(name: String, value: String): RequestBuilder<T> {
        // Names and values are URL-encoded. Every pair ends with "&", which createUrl strips off later.
        mGetParamBuilder.append(Uri.encode(name)).append("=").append(Uri.encode(value))
                .append("&")
        return this
    }

    fun addGetParams(params: Map<String, String>): RequestBuilder<T> {
        // map is used only for its side effect. Pairs are appended in the map's iteration order,
        // each ending with "&".
        params.entries.map {
            mGetParamBuilder.append(Uri.encode(it.key)).append("=").append(Uri.encode(it.value))
                    .append("&")
        }
        return this
    }


    fun addPostParam(name: String, value: String): RequestBuilder<T> {
        mRequest.addHttpParam(name, value)
        return this
    }

    fun addPostParams(params: Map<String, String>): RequestBuilder<T> {

        mRequest.addHttpParams(params)
        return this
    }

    fun addMultipartBody(args: IMultipartBody): RequestBuilder<T> {

        mRequest.addMultipartBody(args)
        return this
    }

    fun addMultipartBodys(args: List<IMultipartBody>): RequestBuilder<T> {

        mRequest.addMultipartBodys(args)
        return this
    }

    fun setMethod(method: String): RequestBuilder<T> {

        mRequest.setMethod(method)
        return this
    }

    /**
     * Appends onto mUrlBuilder rather than starting a new string. For example, "user" with params
     * "a=1&b=2&" gives "user?a=1&b=2". "user?id=1" with the same params gives "user?id=1&a=1&b=2".
     * If the URL already ends in "?" or "&", the params follow it directly.
     */
    private fun createUrl(): String {
        with(mUrlBuilder) {
            if (mGotUrl != null) {
                append(mGotUrl)
            } else {
                append(mRelativeUrl)
            }
            if (mGetParamBuilder.isNotEmpty()) {
                // If the URL already has a query string, "?" is not added again and the params
                // follow the existing query after an "&".
                if (!contains("?")) {
                    append("?")
                } else if (!endsWith("?") && !endsWith("&")) {
                    append("&")
                }
                // deleteCharAt removes the final "&" from mGetParamBuilder itself before it is
                // appended.
                append(mGetParamBuilder.deleteCharAt(mGetParamBuilder.length - 1))
            }
            return toString()
        }
    }

    /**
     * Sets the assembled URL and returns the same mRequest instance that the other setters have
     * been filling.
     */
    fun toRequest(): RequestImpl<T> {
        mRequest.setUrl(createUrl())
        return mRequest
    }
}
