/*
 * Copies a file inside a directory to a sibling file named backup_<current millis>_<fileName> and
 * returns the backup's absolute path.
 */
package com.dralavo.davinci.editor.util

import com.dralavo.commonutil.util.FileUtil
import java.io.File
import tv.athena.klog.api.KLog

object BackupUtils {
    fun backupFile(dir: String, fileName: String): String {
        // The path is returned whether or not the copy succeeds, because any exception from the
        // copy is only printed.
        val backupAbsPath = "${dir}/backup_${System.currentTimeMillis()}_${fileName}"
        try {
            FileUtil.copyFile(
                File("${dir}${File.separator}${fileName}"),
                File(backupAbsPath)
            )
            KLog.d("BackupUtils","backup backupPortraitAbsPath $backupAbsPath, fileName $fileName")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return backupAbsPath
    }
}
