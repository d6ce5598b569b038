/*
 * Opens a screen where the user can grant overlay permission, using startActivityForResult on the
 * given fragment so the result comes back with requestCode. Each opener returns false when
 * starting the activity throws. start chains the openers with ||, so the first one that succeeds
 * stops the chain.
 */
package tv.athena.util.permissions.overlay.setting

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment
import tv.athena.util.log.ULog
import tv.athena.util.permissions.helper.PhoneManufacturer
import tv.athena.util.permissions.setting.ISettingPage

class MOverlaySettingPage(mFragment: Fragment) : ISettingPage {
    val fragment = mFragment
    /**
     * Throws at construction if the fragment is not attached to a context.
     */
    val context = mFragment.context!!
    private val TAG = "permissions_MOverlaySettingPage"

    override fun start(requestCode: Int): Boolean {

        // When the manufacturer string contains PhoneManufacturer.MEIZU, the vendor security
        // screen is tried first, then the standard overlay setting, then the app details page. On
        // other devices the vendor step is skipped. A false result means no screen could be
        // opened.
        return if (PhoneManufacturer.MANUFACTURER.contains(PhoneManufacturer.MEIZU)) {
            meiZuSetting(requestCode) || defaultSetting(requestCode) || appDetailsSetting(requestCode)
        } else {
            defaultSetting(requestCode) || appDetailsSetting(requestCode)
        }

    }

    private fun defaultSetting(requestCode: Int): Boolean {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        intent.data = Uri.fromParts("package", context.packageName, null)

        return try {
            fragment.startActivityForResult(intent, requestCode)
            true
        } catch (e: Exception) {
            ULog.e(TAG, "defaultSetting", e)
            false
        }
    }

    private fun appDetailsSetting(requestCode: Int): Boolean {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", context.packageName, null)

        return try {
            fragment.startActivityForResult(intent, requestCode)
            true
        } catch (e: Exception) {
            ULog.e(TAG, "appDetailsSetting", e)
            false
        }

    }

    /**
     * Targets a vendor security activity by explicit component and passes the package name as an
     * extra. If that activity cannot be started, the exception is logged and false is returned.
     */
    private fun meiZuSetting(requestCode: Int): Boolean {
        val intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
        intent.putExtra("packageName", context.packageName)
        intent.component = ComponentName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity")
        return try {
            fragment.startActivityForResult(intent, requestCode)
            true
        } catch (e: Exception) {
            ULog.e(TAG, "meiZuSetitng", e)
            false
        }

    }
}
