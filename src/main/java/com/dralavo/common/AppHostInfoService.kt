/*
 * Process-wide holder of the Context and callback passed to init; retrofit and appIdentity are
 * read from the callback on every access.
 */
package com.dralavo.common

import android.content.Context
import retrofit2.Retrofit

object AppHostInfoService {

    private lateinit var mCallback: AppHostInfoCallback

    private lateinit var mContext: Context

    /**
     * Must run before any getter, because reading an unset lateinit field throws
     * UninitializedPropertyAccessException.
     */
    fun init(context: Context, callback: AppHostInfoCallback) {
        mContext = context
        mCallback = callback
    }

    val retrofit: Retrofit
        get() = mCallback.retrofit

    val appIdentity: AppIdentity
        get() = mCallback.appIdentity

    val context: Context
        get() = mContext
}
