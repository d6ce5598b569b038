/*
 * Supplies the Retrofit instance and AppIdentity that AppHostInfoService reads.
 */
package com.dralavo.common

import retrofit2.Retrofit

/**
 * AppHostInfoService init 的回调接口类
 */
interface AppHostInfoCallback {
    val retrofit: Retrofit

    val appIdentity: AppIdentity
}
