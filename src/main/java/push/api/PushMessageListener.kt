/*
 * Receives parsed push messages: screen pushes may be null, but plain push messages never are.
 */
package push.api

import com.melvirex.vfly.bean.PushMessage
import com.melvirex.vfly.bean.ScreenPushMsg

interface PushMessageListener {
    fun onScreenPushShown(msg: ScreenPushMsg?)
    fun onScreenPushClicked(msg: ScreenPushMsg?)
    fun onPushMessage(msg: PushMessage)
    fun onPushMessageClicked(msg: PushMessage)
}
