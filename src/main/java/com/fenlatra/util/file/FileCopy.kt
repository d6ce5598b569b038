/*
 * Copies srcFile's bytes into destFile, replacing its contents; both streams are closed
 * afterwards.
 */
package com.fenlatra.util.file

import java.io.File

fun copyFile(srcFile: File, destFile: File) {
    srcFile.inputStream().use { input ->
        destFile.outputStream().use { output ->
            input.copyTo(output)
        }
    }
}
