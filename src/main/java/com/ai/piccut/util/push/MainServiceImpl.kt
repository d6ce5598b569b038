package com.ai.piccut.util.push

import android.content.Context
import com.ai.piccut.PicCutApplication
import com.alvivel.push.api.MainService
import com.melvirex.vfly.bean.PushSimpleUserProfile
import tv.athena.util.RuntimeInfo

/**
 * Push hook of the app: a tapped push action is routed by navigationFromAction.
 */
class MainServiceImpl : MainService {
    override val appIsBackGround: Boolean
        get() = (RuntimeInfo.sAppContext as? PicCutApplication)?.appIsBackGround ?: false

    override val simpleUserProfile: PushSimpleUserProfile?
        get() = loadSimpleProfile()

    override fun start(context: Context, action: String) {
        navigationFromAction(context, action)
    }
}
