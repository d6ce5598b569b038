package com.dralavo.davinci.util

import android.util.Log
import com.dralavo.davinci.editor.EditorServices

/**
 * 使用的编辑器App提供实现替换
 */
object LogUtil {

    // 通过服务管理获取
    fun debug(tag: String, msg: String) {
        // When no logger is registered with EditorServices, the call does nothing and the message
        // is dropped.
        EditorServices.logger()?.run {
            log(Log.DEBUG, tag, msg)
        }
    }

    // 通过服务管理获取
    fun info(tag: String, msg: String) {
        EditorServices.logger()?.run {
            log(Log.INFO, tag, msg)
        }
    }

    // 通过服务管理获取
    fun error(tag: String, msg: String) {
        EditorServices.logger()?.run {
            log(Log.ERROR, tag, msg)
        }
    }


    // 通过服务管理获取
    fun logThrowable(throwable: Throwable) {
        // Throwables go to logThrowable rather than log, so they reach the host's recorder even
        // without a tag.
        EditorServices.logger()?.run {
            logThrowable(throwable)
        }
    }
}
