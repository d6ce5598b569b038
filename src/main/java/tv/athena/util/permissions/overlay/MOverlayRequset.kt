/*
 * Overlay check used from Android M upward: both the dialog probe from BaseOverlayRequest and the
 * app-ops system-alert-window mode must pass.
 */
package tv.athena.util.permissions.overlay

import android.annotation.TargetApi
import android.app.AppOpsManager
import android.content.Context
import android.os.Build
import androidx.fragment.app.FragmentActivity

internal class MOverlayRequset internal constructor(private val fragmentActivity: FragmentActivity) : BaseOverlayRequest(fragmentActivity) {
    override fun testOverlay(): Boolean {
        return tryDisplayDialog(fragmentActivity) && canDrawOverlays()
    }

    /**
     * Returns true only when the app-ops mode for this uid and package is MODE_ALLOWED, so any
     * other mode counts as not granted. Below M it returns true, leaving the dialog probe to
     * decide alone.
     */
    private fun canDrawOverlays(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val manager = getAppOpsManager()
            val result = manager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), fragmentActivity.packageName)
            result == AppOpsManager.MODE_ALLOWED
        } else {
            true
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun getAppOpsManager(): AppOpsManager {
        //AppOpsManager.checkOpNoThrow is available from API 19
        return  fragmentActivity.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
    }
}
