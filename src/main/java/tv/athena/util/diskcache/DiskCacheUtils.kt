package tv.athena.util.diskcache

import android.content.Context
import java.io.File

/**
 * Named folders in the app's cache: the internal cache, or with external the external cache
 * when the device has one.
 */
object DiskCacheUtils {
    @JvmStatic
    fun getCacheDir(context: Context, external: Boolean, uniqueName: String): File {
        val root = (if (external) context.externalCacheDir else null) ?: context.cacheDir
        return File(root, uniqueName).apply { mkdirs() }
    }
}
