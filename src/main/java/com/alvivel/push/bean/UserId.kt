/*
 * Identity block embedded in both push request bodies, filled by PushNet.buildUserId.
 */
package com.alvivel.push.bean

import androidx.annotation.Keep

@Keep
data class UserId(
    val app: String,
    val uid: Int,
    val version: String,
    val hdid: String,
    val country: String
)
