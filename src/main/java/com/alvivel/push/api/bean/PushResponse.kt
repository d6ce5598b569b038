/*
 * Kept data holder pairing a numeric response code with a message.
 */
package com.alvivel.push.api.bean

import androidx.annotation.Keep

@Keep
data class PushResponse(val code: Int, val msg: String)
