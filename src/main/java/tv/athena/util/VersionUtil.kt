package tv.athena.util

import android.content.Context

/**
 * The app's own version, from its package info.
 */
object VersionUtil {
    class Ver(val versionName: String) {
        val versionNameWithoutSnapshot: String
            get() = versionName.replace("-SNAPSHOT", "")
    }

    @JvmStatic
    fun getAppVersionName(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }

    @JvmStatic
    fun getLocalVer(context: Context): Ver = Ver(getAppVersionName(context))
}
