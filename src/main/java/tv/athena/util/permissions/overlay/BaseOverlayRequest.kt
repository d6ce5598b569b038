/*
 * Checks whether the app may draw overlays and reports the outcome to the granted or denied
 * action. start tests the permission through the subclass's testOverlay. When the permission is
 * missing, control passes to the rationale. The rationale's executor call, execute, asks the
 * permissions fragment to request overlay permission. When the user returns from settings, the
 * permission is tested again after a short delay. The mGranted, mDenied and mRationale callbacks
 * come from BasePermissionRequest and must be set before start.
 */
package tv.athena.util.permissions.overlay

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import tv.athena.util.R
import tv.athena.util.log.ULog
import tv.athena.util.permissions.helper.PermissionHelper
import tv.athena.util.permissions.request.BasePermissionRequest
import tv.athena.util.permissions.request.IRequestExecutor
import tv.athena.util.permissions.setting.IRequestSettingCallback

/**
 * 悬浮窗权限请求的基础实现。
 */
internal abstract class BaseOverlayRequest internal constructor(private val mFragmentActivity: FragmentActivity) : BasePermissionRequest<Unit>(), IRequestExecutor, IRequestSettingCallback {

    abstract fun testOverlay(): Boolean

    private val TAG = "permissions_BaseOverlayRequest"

    /**
     * Probes the permission by showing a throwaway dialog with an overlay window type, and returns
     * false if showing it throws. The finally block dismisses the dialog, so the probe leaves
     * nothing on screen.
     */
    fun tryDisplayDialog(context: Context): Boolean {
        val dialog = Dialog(context, R.style.Permission_Dialog)
        val type: Int =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        dialog.window!!.setType(type)
        var canDrawOverlay = false
        try {
            dialog.show()
            canDrawOverlay = true
        } catch (ex: Exception) {
            ULog.e(TAG, "tryDisplayDialog ", ex)
        } finally {
            if (dialog.isShowing) dialog.dismiss()
        }

        return canDrawOverlay
    }

    override fun start() {

        if (testOverlay()) {
            mGranted?.onAction(Unit)
        } else {
            mRationale?.showRationale(mFragmentActivity, Unit, this)

            // With no rationale set, denial is reported at once, so execute is never reached and
            // no setting page opens.
            if (mRationale == null) {
                mDenied?.onAction(Unit)
            }
        }
    }

    override fun execute() {
        val fragmentManager = mFragmentActivity.supportFragmentManager
        val permissionsFragment = PermissionHelper.getPermissionsFragment(fragmentManager)
        permissionsFragment.requestOverlayPermission(mFragmentActivity, this)
    }

    override fun onFromSettingReturn() {
        // Tests again 100 ms later on the main handler rather than immediately.
        PermissionHelper.MAIN_HANDLER.postDelayed({
            if (testOverlay()) {
                mGranted?.onAction(Unit)
            } else {
                mDenied?.onAction(Unit)
            }
        }, 100L)
    }

    override fun cancel() {
        mDenied?.onAction(Unit)
    }
}
