package com.dralavo.storage.upload.core

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 服务器返回结果
 */
@Keep data class Rsp<T>(
        @SerializedName("code") val code : Int = -1,
        @SerializedName("msg") val msg: String? = "",
        @SerializedName("data") val data: T? = null,
        @SerializedName("nextId") val nextId: Long = -1
)
