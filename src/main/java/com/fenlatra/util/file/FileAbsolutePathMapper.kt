package com.fenlatra.util.file

import java.io.File
import kotlin.jvm.internal.Lambda

/**
 * Maps a file to its absolute path.
 */
private class FileAbsolutePathMapper() : Lambda<String>(1), (File) -> String {
    
        override operator fun invoke(it: File): String {
          // A relative path is resolved against the working directory without canonicalizing.
          return it.absolutePath
        }
}
