package tv.athena.util.permissions.helper

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import tv.athena.util.permissions.overlay.setting.OverlaySettingPageFactory
import tv.athena.util.permissions.request.IPermissionRequestListener
import tv.athena.util.permissions.setting.IRequestSettingCallback
import tv.athena.util.permissions.setting.SettingPage

/**
 * Headless fragment that makes the system permission request and opens settings screens for a
 * request, and hands each result back to it.
 */
class PermissionsFragment : Fragment() {
    private var permissionListener: IPermissionRequestListener? = null
    private var settingCallback: IRequestSettingCallback? = null

    internal fun requestPermissions(permissions: Array<String>, listener: IPermissionRequestListener) {
        permissionListener = listener
        requestPermissions(permissions, REQUEST_PERMISSIONS)
    }

    fun requestOverlayPermission(activity: FragmentActivity, callback: IRequestSettingCallback) {
        settingCallback = callback
        if (!OverlaySettingPageFactory.createOverlaySettingPage(this).start(REQUEST_SETTING)) {
            onSettingReturn()
        }
    }

    fun requestSettingPage(activity: FragmentActivity, callback: IRequestSettingCallback) {
        settingCallback = callback
        if (!SettingPage(this).start(REQUEST_SETTING)) {
            onSettingReturn()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_PERMISSIONS) {
            permissionListener?.onRequestPermissionsResult(permissions, grantResults)
            permissionListener = null
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_SETTING) {
            onSettingReturn()
        }
    }

    private fun onSettingReturn() {
        settingCallback?.onFromSettingReturn()
        settingCallback = null
    }

    companion object {
        private const val REQUEST_PERMISSIONS = 0x6a1
        private const val REQUEST_SETTING = 0x6a2
    }
}
