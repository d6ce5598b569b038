/*
 * Holds the push ad showing-state hook; @JvmStatic lets Java callers use setAdShowing without
 * INSTANCE.
 */
package app.ad

/**
 * 广告展示状态控制
 */
object PushAdState {

    @JvmStatic
    fun setAdShowing(adShowing: Boolean) {
    }
}
