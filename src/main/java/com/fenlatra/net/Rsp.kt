/*
 * Gson-mapped response envelope; missing fields keep defaults such as code -1, and apiCall reports
 * failures with code -925.
 */
package com.fenlatra.net

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Rsp<T>(
    @SerializedName("code")
    val code: Int = -1,

    @SerializedName("msg")
    val msg: String? = "",

    @SerializedName("data")
    val data: T? = null,

    @SerializedName("nextId")
    val nextId: Long = -1,

    @SerializedName("err")
    val err: T? = null
)
