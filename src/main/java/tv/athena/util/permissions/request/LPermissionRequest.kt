/*
 * Permission request for versions before M: it only checks which permissions are denied and never
 * prompts the user.
 */
package tv.athena.util.permissions.request

import android.content.Context
import java.util.Arrays
import tv.athena.util.permissions.helper.PermissionHelper

/**
 * 用于 android:L 及以下 版本的权限请求实现。
 */
internal class LPermissionRequest internal constructor(private val context: Context, val mPermissions: Array<String>) : BasePermissionRequest<List<String>>() {
    override fun start() {

        val needs = PermissionHelper.getDeniedPermissions(context, *mPermissions)

        if (needs.isEmpty()) {
            val all = Arrays.asList(*mPermissions)
            // If the granted action throws, the same full list is reported to the denied action
            // instead.
            try {
                mGranted?.onAction(all)
            } catch (e: Exception) {
                mDenied?.onAction(all)
            }
        } else {
            mDenied?.onAction(needs)
        }

    }
}
