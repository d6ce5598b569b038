/*
 * Opens a settings screen where the user can grant this app's permissions, launched for a result
 * from the given fragment. start asks createIntent for an intent, which picks a builder by
 * PhoneManufacturer.MANUFACTURER. Each builder returns a vendor-specific intent or, on some OS
 * versions, the standard app-details intent from defaultIntent. If no vendor intent applies or
 * launching it throws, start retries with the standard intent.
 */
package tv.athena.util.permissions.setting

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.fragment.app.Fragment
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import tv.athena.util.log.ULog
import tv.athena.util.permissions.helper.PhoneManufacturer

class SettingPage(val permissionFragment: Fragment) : ISettingPage {

    /**
     * Read once at construction, and the !! throws if the fragment has no context yet, so the page
     * must be built while the fragment is attached.
     */
    val context: Context = permissionFragment.context!!

    private val TAG = "permissions_SettingPage"

    @Suppress("SameParameterValue")
    private fun hasActivity(context: Context, intent: Intent): Boolean {
        val packageManager = context.packageManager
        val resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return resolveInfos.size > 0
    }

    private fun meizuIntent(context: Context): Intent {

        // From API 24 (N) up the standard app-details screen is used. Below that, the vendor
        // action with an explicit component and package extra is built.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            defaultIntent(context)
        } else {
            Intent("com.meizu.safe.security.SHOW_APPSEC")
                    .apply {
                        putExtra("packageName", context.packageName)
                        component = ComponentName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity")
                    }
        }

        return intent
    }

    private fun vivoIntent(context: Context): Intent {

        val intent = Intent()
        intent.putExtra("packagename", context.packageName)
        intent.component = ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity")

        // Switches to the second component only when the first resolves to no activity. The
        // fallback is returned unchecked, and start catches any failure to launch it.
        if (hasActivity(context, intent)) {
            return intent
        }

        intent.component = ComponentName("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity")

        return intent
    }

    @Suppress("LocalVariableName")
    private fun xiaomiIntent(context: Context): Intent {

        val m_version = getSystemProperty(PhoneManufacturer.MIUI_VERSION_NAME)

        // An empty property, or one containing "7" or "8", gets the permission-editor action. Any
        // other value uses the standard screen: "V12" gives the default intent, while "V8" and ""
        // give the editor.
        return if (!TextUtils.isEmpty(m_version) && !m_version.contains("7") && !m_version.contains("8")) {
            defaultIntent(context)
        } else {
            Intent("miui.intent.action.APP_PERM_EDITOR").apply {
                putExtra("extra_pkgname", context.packageName)
            }
        }
    }

    private fun oppoIntent(context: Context): Intent {

        val intent = Intent()
        intent.putExtra("packageName", context.packageName)
        // Returned without a resolve check, so if no such activity exists, startActivityForResult
        // throws and start falls back to the standard intent.
        intent.component = ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity")

        return intent
    }

    /**
     * Runs getprop as a shell process and returns the first line of its output. An IOException
     * while starting or reading is logged and yields "". The reader is closed in finally on both
     * paths.
     */
    fun getSystemProperty(propName: String): String {
        var line: String
        var input: BufferedReader? = null
        try {
            val p = Runtime.getRuntime().exec("getprop $propName")
            input = BufferedReader(InputStreamReader(p.inputStream), 1024)
            line = input.readLine()
        } catch (ex: IOException) {
            ULog.e(TAG, "getSystemProperty", ex)
            return ""
        } finally {
            if (input != null) {
                try {
                    input.close()
                } catch (e: IOException) {
                    ULog.e(TAG, "getSystemProperty", e)
                }

            }
        }
        return line
    }

    private fun huaweiIntent(context: Context): Intent {

        // API 23 (M) and up use the standard screen. Below that, an explicit vendor component with
        // no extras is used.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            defaultIntent(context)
        } else {
            Intent().apply {
                component = ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity")
            }
        }

        return intent
    }

    /**
     * Standard app-details settings action, addressed by a package-scheme URI built from this
     * app's package name, so it opens this app's own page.
     */
    private fun defaultIntent(context: Context): Intent {

        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS").apply {
            data = Uri.fromParts("package", context.packageName, null)
        }

        return intent
    }

    /**
     * Returns null for any manufacturer outside the five branches, which sends start straight to
     * the standard intent.
     */
    private fun createIntent(context: Context): Intent? {
        return when (PhoneManufacturer.MANUFACTURER) {
            PhoneManufacturer.HUAWEI -> {
                huaweiIntent(context)
            }
            PhoneManufacturer.XIAOMI -> {
                xiaomiIntent(context)
            }
            PhoneManufacturer.OPPO -> {
                oppoIntent(context)
            }
            PhoneManufacturer.VIVO -> {
                vivoIntent(context)
            }
            PhoneManufacturer.MEIZU -> {
                meizuIntent(context)
            }
            else -> {
                null
            }
        }
    }

    /**
     * Returns true once an activity was launched, so the fragment later gets a result for
     * requestCode. Returns false only when both the vendor launch and the standard launch threw.
     */
    override fun start(requestCode: Int) : Boolean {

        val intent = createIntent(context)
        // Launch errors are logged rather than rethrown, so the standard intent still gets a try.
        intent?.let {
            try {
                permissionFragment.startActivityForResult(intent, requestCode)
                return true
            } catch (exception: Exception) {
                ULog.e(TAG, "start11", exception)
            }
        }

        try {
            // Shadows the vendor intent. This is reached when createIntent gave null or launching
            // its intent failed.
            val intent = defaultIntent(context)
            permissionFragment.startActivityForResult(intent, requestCode)
            return true
        } catch (exception: Exception) {
            ULog.e(TAG, "start22", exception)
        }

        return false
    }
}
