/*
 * Gathers Modification records into a copy-on-write list that is created on first access. Records
 * can be built from File objects or from raw path strings.
 */
package com.ai.material.videoeditor3.ui.collector

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class ModificationCollector {
    val modificationList: CopyOnWriteArrayList<Modification> by lazy { CopyOnWriteArrayList() }

    /**
     * Stores absolute paths, so a relative File is resolved against the process working directory.
     */
    fun addFileModification(srcFile: File, dstFile: File) {
        modificationList.add(Modification(srcFile.absolutePath, dstFile.absolutePath))
    }

    fun addModification(srcPath: String, dstPath: String) {
        modificationList.add(Modification(srcPath, dstPath))
    }
}
