/*
 * Picks the settings page for overlay permission by SDK level: MOverlaySettingPage from M upward,
 * otherwise LOverlaySettingPage. Both are built around the given fragment.
 */
package tv.athena.util.permissions.overlay.setting

import android.os.Build
import androidx.fragment.app.Fragment
import tv.athena.util.permissions.setting.ISettingPage

object OverlaySettingPageFactory {
    fun createOverlaySettingPage(permissionFragment: Fragment): ISettingPage {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return MOverlaySettingPage(permissionFragment)
        }
        return LOverlaySettingPage(permissionFragment)
    }
}
