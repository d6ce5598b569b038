/*
 * Request body that PushNet posts when reporting a push token with device info.
 */
package com.alvivel.push.bean

import androidx.annotation.Keep

@Keep
data class PushTokenData(
    val userId: UserId,
    val platform: Int,
    val token: String,
    val mobileInfo: String
)
