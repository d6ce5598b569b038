package tv.athena.util.permissions

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.os.Build

import androidx.fragment.app.FragmentActivity

import tv.athena.util.permissions.helper.PermissionHelper
import tv.athena.util.permissions.overlay.OverlayRequestFactory
import tv.athena.util.permissions.request.IPermissionRequest
import tv.athena.util.permissions.request.PermissionRequestFactory
import tv.athena.util.permissions.setting.ISettingRequest
import tv.athena.util.permissions.setting.SettingRequest

/**
 * Entry point for permission checks and requests; every method hands off to a helper or factory
 * without adding checks of its own.
 */
object PermissionUtil {

    /**
     * Gets the permissions from the list that have been denied and
     * permanently rejected (cannot ask the user again via the system dialog).
     *
     * @param activity          The current Activity.
     * @param deniedPermissions The list of permission.
     * @return list of permanently rejected permissions.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun getAlwaysDeniedPermissions(activity: Activity, vararg deniedPermissions: String): List<String> {
        return PermissionHelper.getAlwaysDeniedPermissions(activity, *deniedPermissions)
    }


    /**
     * Has no TargetApi mark, so it may be called on any API level; the helper decides what counts
     * as denied.
     */
    fun getDeniedPermissions(context: Context, vararg permissions: String): List<String> {
        return PermissionHelper.getDeniedPermissions(context, *permissions)
    }

    /**
     * Gets the list of permissions from the list of denied permissions
     * that need to show a rationale for the permissions.
     *
     * A permission will need a rationale shown when the permission has
     * been denied but not permanently rejected (asking the user to reconsider rejecting it the first time).
     *
     * @param activity    The current Activity.
     * @param permissions The list of permissions that need been denied to filter.
     * @return list of denied none rejected permissions.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun getRationalePermissions(activity: Activity, vararg permissions: String): List<String> {
        return PermissionHelper.getRationalePermissions(activity, *permissions)
    }


    /**
     * Returns a request object instead of starting it, so the caller sets callbacks before
     * starting.
     */
    fun requestOverlayPermission(fragmentActivity: FragmentActivity): IPermissionRequest<Unit> {
        return OverlayRequestFactory.createOverlayRequest(fragmentActivity)
    }

    /**
     * The whole vararg array is handed to the factory as one array, not spread.
     */
    fun requestPermissions(fragmentActivity: FragmentActivity, vararg permissions: String): IPermissionRequest<List<String>> {
        return PermissionRequestFactory.createRequestFactory(fragmentActivity, arrayOf(*permissions))
    }

    /**
     * Check to see if the list of permissions contains a permission that has been permanently rejected (cannot ask the user again via the system dialog).
     * </p>
     * Checking for rejected permission after requesting permission is recommended as a way to identify whether the request
     * is shown to the user or no.
     * </p>
     * Request permissions returned from [.getDeniedPermissions] can't receive result if it contains already rejected permissions. <b>TARGET_SDK >= M only</b>
     *
     * @param activity          The current Activity.
     * @param deniedPermissions The list of permission strings.
     * @return True if the given list contains a permission that has been permanently rejected; False means not.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun hasAlwaysDeniedPermission(activity: Activity, vararg deniedPermissions: String): Boolean {
        return PermissionHelper.hasAlwaysDeniedPermission(activity, *deniedPermissions)
    }

    /**
     * A new SettingRequest is made on each call; no state is shared between calls.
     */
    fun requestSettingPage(fragmentActivity: FragmentActivity): ISettingRequest {
        return SettingRequest(fragmentActivity)
    }


}
