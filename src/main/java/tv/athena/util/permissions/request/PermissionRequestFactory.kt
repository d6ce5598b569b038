/*
 * Chooses the request type by SDK level: MPermissionRequest from M upward, otherwise
 * LPermissionRequest, which only checks status. Both report the affected permission names as a
 * List<String>.
 */
package tv.athena.util.permissions.request

import android.os.Build
import androidx.fragment.app.FragmentActivity

internal object PermissionRequestFactory {
    /**
     * 根据 Android 版本创建不同的权限请求实现。
     */
    fun createRequestFactory(activity: FragmentActivity, mPermissions: Array<String>): IPermissionRequest<List<String>> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MPermissionRequest(activity, mPermissions)
        } else {
            LPermissionRequest(activity, mPermissions)
        }
    }
}
