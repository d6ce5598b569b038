/*
 * Keeps pending permission requests keyed by request code and, when a result arrives, runs that
 * request's granted or denied action. onPermissionResult rechecks each permission with
 * PermissionChecker rather than reading the result arrays. The companion opens this app's system
 * details settings screen and only prints any launch failure.
 */
package com.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.SparseArray
import androidx.core.content.PermissionChecker

class PermissionDelegate {

    inner class PermissionRequest {

        var grantedAction: Runnable? = null
        var deniedAction: Runnable? = null
        lateinit var permissions: Array<String>

    }

    companion object {

        @JvmStatic
        fun openAppSettings(context: Context) {
            try {
                context.startActivity(createAppSettingsIntent(context))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }

        private fun createAppSettingsIntent(context: Context): Intent {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // Starting an activity from a Context that is not an Activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.data = Uri.fromParts("package", context.packageName, null)
            return intent
        }
    }

    /**
     * Keys are request codes; the initial capacity is 3.
     */
    private val permissionMap: SparseArray<PermissionRequest> by lazy {
        SparseArray<PermissionRequest>(3)
    }

    fun onPermissionResult(context: Context, requestCode: Int) {
        val request = permissionMap.get(requestCode)
        if (request != null) {
            // Removed before the actions run, so a second result for the same code finds nothing
            // and does nothing.
            permissionMap.remove(requestCode)

            // check again
            val permissions = request.permissions
            val grantedPermissions = permissions
                .filter { PermissionChecker.checkSelfPermission(context, it) == PermissionChecker.PERMISSION_GRANTED }
                .toTypedArray()

            // filter keeps order, so the arrays are equal only when every permission is granted;
            // for example [A, B] with only B granted gives [B], and the denied action runs.
            if (permissions.contentEquals(grantedPermissions)) {
                request.grantedAction?.run()
            } else {
                request.deniedAction?.run()
            }
        }
    }

}
