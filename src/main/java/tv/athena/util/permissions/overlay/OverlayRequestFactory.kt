/*
 * Picks the overlay request by SDK level: MOverlayRequset, with the app-ops check, from M upward,
 * and LOverlayRequset on older versions. Both are returned as IPermissionRequest<Unit>, so the
 * callbacks carry no data.
 */
package tv.athena.util.permissions.overlay

import android.os.Build
import androidx.fragment.app.FragmentActivity
import tv.athena.util.permissions.request.IPermissionRequest

object OverlayRequestFactory {
    /**
     * 根据 Android 版本创建不同的实现。
     */
    fun createOverlayRequest(activity: FragmentActivity): IPermissionRequest<Unit> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MOverlayRequset(activity)
        } else {
            LOverlayRequset(activity)
        }
    }
}
