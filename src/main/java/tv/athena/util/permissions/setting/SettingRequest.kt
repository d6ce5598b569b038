/*
 * Chains a settings-page request: onReturn stores a callback, and start hands this object to the
 * permission fragment, which opens the settings page. When the user comes back,
 * onFromSettingReturn runs the stored callback on the main handler.
 */
package tv.athena.util.permissions.setting

import androidx.fragment.app.FragmentActivity
import tv.athena.util.permissions.helper.Action
import tv.athena.util.permissions.helper.PermissionHelper

class SettingRequest(private val fragmentActivity: FragmentActivity) : IRequestSettingCallback, ISettingRequest {

    var returnAction: Action<Unit>? = null

    override fun onFromSettingReturn() {

        // Runs after a 100 ms delay, and the posted block does nothing if no callback was set.
        PermissionHelper.MAIN_HANDLER.postDelayed({
            returnAction?.onAction(Unit)
        }, 100)
    }

    override fun onReturn(returnAction: Action<Unit>): ISettingRequest {
        // Only the most recently set action is kept.
        this.returnAction = returnAction
        return this
    }

    override fun start() {
        PermissionHelper.getPermissionsFragment(fragmentActivity.supportFragmentManager).requestSettingPage(fragmentActivity, this)
    }
}
