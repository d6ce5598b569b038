package com.dralavo.davinci.util

import android.content.Context
import java.io.File

/**
 * Cache folders of the editor: the app's cache, and the cut-out images under it.
 */
object CacheDirs {
    fun getCacheDirPath(context: Context): String = context.cacheDir.absolutePath

    fun getSegmentCacheDir(context: Context): String = File(context.cacheDir, "segment").apply { mkdirs() }.absolutePath
}
