package tv.athena.util

import android.content.Context
import java.io.File

object StorageUtils {
    /** The app's cache folder. */
    @JvmStatic
    fun getCacheDir(context: Context): File = context.cacheDir
}
