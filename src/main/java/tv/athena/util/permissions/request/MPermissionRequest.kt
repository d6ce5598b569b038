/*
 * Runtime permission request for Android M and above. start records the still-denied permissions
 * in mDeniedPermissions and shows the rationale only for those that need one. execute then asks
 * the permissions fragment to request them, with this object as listener. The result is posted to
 * the main handler after 100 ms and dispatched to the granted, denied or cancel path.
 * mDeniedPermissions is set only in start, so execute and cancel need start to have run first.
 */
package tv.athena.util.permissions.request

import android.content.pm.PackageManager
import androidx.fragment.app.FragmentActivity
import java.util.Arrays
import tv.athena.util.permissions.helper.PermissionHelper

/**
 * 用于 android:M 及以上 版本的权限请求实现。
 */
internal class MPermissionRequest internal constructor(private val fragmentActivity: FragmentActivity, private val mPermissions: Array<String>) : BasePermissionRequest<List<String>>(), IRequestExecutor, IPermissionRequestListener {
    private var mDeniedPermissions: Array<String>? = null

    /**
     * Collects the names whose code is PERMISSION_DENIED, matching permissions and grantResults by
     * index. For example, permissions [A, B] with results [GRANTED, DENIED] give denied [B].
     */
    private fun dispatchResult(permissions: Array<String>, grantResults: IntArray) {
        val denied = mutableListOf<String>()
        grantResults.forEachIndexed { index, value ->
            if (value == PackageManager.PERMISSION_DENIED) denied.add(permissions[index])
        }

        // Empty results mean the request was interrupted: it counts as a cancellation.
        if (grantResults.isEmpty()) {
            cancel()
        } else if (denied.isEmpty()) {
            // On success, the permissions passed back by the request are reported, not the full
            // list given to the constructor.
            mGranted?.onAction(Arrays.asList(*permissions))
        } else {
            mDenied?.onAction(denied)
        }
    }

    override fun cancel() {
        // Cancellation reports every permission that was missing at start, not only those the user
        // refused.
        mDenied?.onAction(Arrays.asList(*mDeniedPermissions!!))
    }

    override fun start() {

        val needs = PermissionHelper.getDeniedPermissions(fragmentActivity, *mPermissions)
        mDeniedPermissions = needs.toTypedArray()

        if (mDeniedPermissions!!.isNotEmpty()) {
            val rationalePermissions = PermissionHelper.getRationalePermissions(fragmentActivity, *mDeniedPermissions!!)
            if (rationalePermissions.isNotEmpty()) {
                rationale.showRationale(fragmentActivity, rationalePermissions, this)
            } else {
                execute()
            }
        } else {
            // When nothing is missing, the full requested list is reported as granted without
            // using the fragment.
            mGranted?.onAction(Arrays.asList(*mPermissions))
        }
    }

    override fun execute() {
        val supportFragmentManager = fragmentActivity.supportFragmentManager
        val permissionsFragment = PermissionHelper.getPermissionsFragment(supportFragmentManager)
        permissionsFragment.requestPermissions(mDeniedPermissions!!, this)
    }

    override fun onRequestPermissionsResult(permissions: Array<String>, grantResults: IntArray) {
        PermissionHelper.MAIN_HANDLER.postDelayed({
            dispatchResult(permissions, grantResults)
        }, 100L)
    }
}
