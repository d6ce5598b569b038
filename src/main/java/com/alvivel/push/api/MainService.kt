package com.alvivel.push.api

import android.content.Context
import androidx.annotation.Keep
import com.melvirex.vfly.bean.PushSimpleUserProfile

/**
 * The app's side of push: opens a push action, tells whether the app is in the background and
 * gives the user's profile for personalised texts.
 */
@Keep
interface MainService {
    val appIsBackGround: Boolean

    val simpleUserProfile: PushSimpleUserProfile?

    fun start(context: Context, action: String)
}
