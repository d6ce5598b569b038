/*
 * Declares the push operations an implementation supplies: reading, reporting and clearing a
 * token, binding and unbinding an account, checking actions and intents, setup with an optional
 * config, and setting a location.
 */
package com.melvirex.vfly

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import push.api.PushConfig

@Keep
interface PushService {

    companion object {

    }

    fun getToken(): String?

    fun bindAccount(account: String)

    fun reportTokenToVFly()

    fun clearToken()

    fun unBindAccount(account: String?)

    fun actionHasPushTag(action: String): Boolean

    fun parseYYPushNotification(intent: Intent): Boolean

    fun onScreenAction(context: Context, action: String)

    fun initPush(context: Context, config: PushConfig?)

    fun setLocation(location: String)

}
