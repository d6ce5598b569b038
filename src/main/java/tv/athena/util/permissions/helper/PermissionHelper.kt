package tv.athena.util.permissions.helper

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

/**
 * Permission checks and the headless fragment that asks the system; results are posted on
 * MAIN_HANDLER.
 */
object PermissionHelper {
    private const val FRAGMENT_TAG = "tv.athena.util.permissions.PermissionsFragment"

    @JvmField
    val MAIN_HANDLER = Handler(Looper.getMainLooper())

    /** The permissions of the list that are not granted. */
    fun getDeniedPermissions(context: Context, vararg permissions: String): List<String> =
        permissions.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }

    /** The permissions for which the system asks the app to explain itself first. */
    fun getRationalePermissions(activity: Activity, vararg permissions: String): List<String> =
        permissions.filter { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }

    /** Denied permissions the system will no longer ask for ("don't ask again"). */
    fun getAlwaysDeniedPermissions(activity: Activity, vararg deniedPermissions: String): List<String> =
        deniedPermissions.filter { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }

    fun hasAlwaysDeniedPermission(activity: Activity, vararg deniedPermissions: String): Boolean =
        getAlwaysDeniedPermissions(activity, *deniedPermissions).isNotEmpty()

    /** The activity's one PermissionsFragment, added (at once) when missing. */
    fun getPermissionsFragment(fragmentManager: FragmentManager): PermissionsFragment {
        (fragmentManager.findFragmentByTag(FRAGMENT_TAG) as? PermissionsFragment)?.let { return it }
        val fragment = PermissionsFragment()
        fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow()
        return fragment
    }
}
