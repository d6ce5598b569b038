/*
 * Request body that PushNet posts when reporting a push's status.
 */
package com.alvivel.push.bean

import androidx.annotation.Keep

@Keep
data class PushResultData(
    val userId: UserId,
    val platform: Int,
    val pushid: Long,
    val type: Int
)
