package tv.athena.util.permissions.overlay.setting

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment
import tv.athena.util.log.ULog
import tv.athena.util.permissions.setting.ISettingPage

/**
 * Before M there is no overlay settings screen: the app's details page is opened instead.
 */
class LOverlaySettingPage(private val fragment: Fragment) : ISettingPage {
    override fun start(requestCode: Int): Boolean {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", fragment.requireContext().packageName, null)
        return try {
            fragment.startActivityForResult(intent, requestCode)
            true
        } catch (e: Exception) {
            ULog.e("permissions_LOverlaySettingPage", "appDetailsSetting", e)
            false
        }
    }
}
