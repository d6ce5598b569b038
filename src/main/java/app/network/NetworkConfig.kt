/*
 * Holds the app context and a Retrofit provider, and init must run first, because reading either
 * before then throws UninitializedPropertyAccessException. Each read of retrofit asks the callback
 * again rather than caching the result.
 */
package app.network

import android.annotation.SuppressLint
import android.content.Context
import retrofit2.Retrofit

@SuppressLint("StaticFieldLeak")
object NetworkConfig {
    private lateinit var mContext: Context
    private lateinit var mCallback: NetworkCallback

    val retrofit: Retrofit
        get() = mCallback.getRetrofit()

    fun getAppContext(): Context {
        return mContext
    }

    fun init(context: Context, callback: NetworkCallback) {
        this.mContext = context
        this.mCallback = callback
    }
}
