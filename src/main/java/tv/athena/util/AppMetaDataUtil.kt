package tv.athena.util

import android.content.Context
import android.content.pm.PackageManager

object AppMetaDataUtil {
    /** The distribution channel named in the manifest meta-data UMENG_CHANNEL, or "". */
    @JvmStatic
    fun getChannelID(context: Context): String = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get("UMENG_CHANNEL")?.toString() ?: ""
    } catch (e: Exception) {
        ""
    }
}
