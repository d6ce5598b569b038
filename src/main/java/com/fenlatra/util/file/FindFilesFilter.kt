package com.fenlatra.util.file

import java.io.File
import kotlin.jvm.internal.Lambda

/**
 * Accepts only files whose extension equals [name].
 */
private class FindFilesFilter() : Lambda<Boolean>(0), (File) -> Boolean {
    
        lateinit var name: String
        override operator fun invoke(it: File): Boolean {
          // Directories never match. extension has no dot and is case-sensitive, so "txt" won't
          // match "a.TXT".
          return it.isFile && it.extension == name
        }
}
