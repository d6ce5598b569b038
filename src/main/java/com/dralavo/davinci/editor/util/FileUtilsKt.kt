/*
 * Runs a callback with a path only when it names an existing regular file; null, empty, missing or
 * directory paths skip it silently.
 */
package com.dralavo.davinci.editor.util

import java.io.File

/**
 * 当path对应的文件存在时，执行action
 */
internal fun runIfFileExists(path : String?, action : (path: String) -> Unit) {
    if(path.isNullOrEmpty()){
        return
    }
    val file = File(path)
    if(file.exists() && file.isFile){
        action(path)
    }
}

/**
 * 效果路径对应的本地文件存在时，执行action（同步）
 */
internal fun String?.resolveLocalPath(action: (path: String) -> Unit) = runIfFileExists(this, action)
