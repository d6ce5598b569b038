/*
 * Below Android M, overlay permission is judged only by whether the probe dialog can be shown,
 * with no app-ops check.
 */
package tv.athena.util.permissions.overlay

import androidx.fragment.app.FragmentActivity

/**
 * 用于低于 android:M 版本的权限请求实现，直接通过尝试展示 Dialog ，根据异常进行判断。
 */
internal class LOverlayRequset internal constructor(private val fragmentActivity: FragmentActivity) : BaseOverlayRequest(fragmentActivity) {
    override fun testOverlay(): Boolean {
        return tryDisplayDialog(fragmentActivity)
    }
}
