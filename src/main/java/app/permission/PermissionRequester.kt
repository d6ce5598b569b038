/*
 * Runs a runtime-permission request for an activity or fragment and reports the outcome to a
 * PermissionCallback. requestPermissions grants at once below Android M or when all permissions
 * are already held, and otherwise asks the system. The host must forward
 * onRequestPermissionsResult and onActivityResult, and each acts only on its own request code and
 * expected state. Permissions still denied after the system prompt lead to a dialog offering the
 * app's settings page. The callback is cleared after it fires.
 */
package app.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import com.dralavo.commonutil.system.RuntimeContext
import com.fenlatra.util.R
import java.util.Arrays
import tv.athena.klog.api.KLog

class PermissionRequester {
    companion object {
        private const val TAG: String = "RequestPermissionHelper"

        /**
         * Results carrying any other request code are ignored by both result handlers.
         */
        private const val REQUEST_CODE_PERMISSIONS = 1202
        private const val REQUEST_CODE_PERMISSIONS_SETTINGS = 1203

        @Retention(AnnotationRetention.RUNTIME)
        annotation class PermissionAnnotation
    }

    /**
     * Holds one of a fragment or an activity; a set activity always wins, otherwise the fragment
     * is assumed non-null.
     */
    class Host {
        private var fragment: Fragment? = null
        private var activity: Activity? = null

        constructor(fragment: Fragment) {
            this.fragment = fragment
        }

        constructor(host: Activity) {
            activity = host
        }

        /**
         * Falls back to the application context when the fragment is not attached to an activity.
         */
        fun getContext(): Context {
            val ac = activity
            return if (ac != null) {
                ac
            } else {
                //没有依赖于页面，而是全局使用
                fragment!!.activity ?: RuntimeContext.getApplicationContext()
            }
        }

        fun requestPermissions(permissions: Array<out String>, requestCode: Int) {
            // Runtime permission requests need API 23 (M); below it nothing is sent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return
            }

            val ac = activity
            if (ac != null) {
                ac.requestPermissions(permissions, requestCode)
            } else {
                fragment!!.requestPermissions(permissions, requestCode)
            }
        }

        fun startActivityForResult(intent: Intent, requestCode: Int) {
            val ac = activity
            if (ac != null) {
                ac.startActivityForResult(intent, requestCode)
            } else {
                fragment!!.startActivityForResult(intent, requestCode)
            }
        }
    }

    private val host: Host
    private var callback: PermissionCallback? = null

    private val deniedPermissions = ArrayList<String>()

    /**
     * Set to 2 whenever a system request is sent, to 3 or 4 by the permission result, and from 3
     * to 4 by the settings result or the dialog's cancel; results arriving in any other state are
     * ignored.
     */
    private var state = 1 // 1：NONE  2：Permission Requesting  3：Manual settings dialog is showing  4：Permission Request end

    constructor(activity: Activity) {
        host = Host(activity)
    }

    constructor(fragment: Fragment) {
        host = Host(fragment)
    }

    internal fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE_PERMISSIONS || state != 2) return

        if (allGranted(grantResults)) {
            KLog.i(TAG, "onRequestPermissionsResult Permission All Granted!")

            callback?.onGranted()
            callback = null

            state = 4
        } else {
            // Each requested permission is re-checked against the context instead of reading
            // grantResults, so an empty grantResults also ends up here.
            for (permission in permissions) {
                if (PermissionChecker.checkSelfPermission(host.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission)
                }
            }
            if (deniedPermissions.isNotEmpty()) {
                KLog.i(TAG, "onRequestPermissionsResult Forbidden! " + deniedPermissions)
                showManualSettingsDialog()

                // The dialog's buttons or onActivityResult finish the request from this state.
                state = 3
            } else {
                KLog.i(TAG, "Some Permission had Forbidden!")
                callback?.onDenied()
                callback = null

                state = 4
            }
        }
    }

    internal fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE_PERMISSIONS_SETTINGS || state != 3) return

        // Only permissions denied in the earlier result are re-checked; resultCode and data are
        // not read.
        if (hasAllPermissions(deniedPermissions)) {
            callback?.onGranted()
        } else {
            callback?.onDenied()
        }
        callback = null
        state = 4
    }

    /**
     * An empty list returns with no callback and no state change. Below M, or when all are held,
     * onGranted fires before this returns and the state is left as it was.
     */
    fun requestPermissions(cb: PermissionCallback, vararg permissions: String) {
        if (permissions.isEmpty()) return

        KLog.i(TAG, "RequestPermissions " + Arrays.toString(permissions))
        callback = cb
        // Cleared so denials from an earlier request are not re-checked in onActivityResult.
        deniedPermissions.clear()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasAllPermissions(permissions.toList())) {
            callback?.onGranted()
            callback = null
        } else {
            host.requestPermissions(permissions, REQUEST_CODE_PERMISSIONS)

            // The answer comes later through onRequestPermissionsResult, which checks for this
            // state.
            state = 2
        }
    }

    /**
     * Not cancelable, so the user must choose: confirm opens the settings page and leaves state at
     * 3 until onActivityResult; cancel reports denial and ends the request.
     */
    private fun showManualSettingsDialog() {
        val context = host.getContext()
        AlertDialog.Builder(host.getContext())
            .setMessage(context.resources.getString(R.string.no_permission_to_access_external_storage))
            .setCancelable(false)
            .setPositiveButton(context.resources.getString(R.string.confirm)) { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // The package scheme with this app's name targets its own details page.
                val uri = Uri.fromParts("package", context.packageName, null)
                intent.data = uri
                host.startActivityForResult(intent, REQUEST_CODE_PERMISSIONS_SETTINGS)
            }
            .setNegativeButton(context.resources.getString(R.string.cancel)) { dialog, which ->
                KLog.i(TAG, "showManualSettingsDialog Cancel!")
                callback?.onDenied()
                callback = null
                state = 4

            }.create()
            .show()
    }

    /**
     * Checks against the application context, not the host; an empty list returns true.
     */
    private fun hasAllPermissions(permissions: List<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(RuntimeContext.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }

        return true
    }

    /**
     * An empty array counts as not granted, e.g. a cancelled request; every entry must be
     * PERMISSION_GRANTED.
     */
    private fun allGranted(grantResults: IntArray): Boolean {
        if (grantResults.isEmpty()) return false

        for (grantResult in grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) return false
        }
        return true
    }
}
