/*
 * Serializable bag of editor settings. Components are given as Class references, with LogcatLogger
 * and DefaultDialogProvider as defaults; segmentClass and imagePickerClass are required by
 * DavinciLauncher.validateOption.
 */
package com.dralavo.davinci

import android.content.Intent
import java.io.Serializable

/**
 * 记录 davinci 相关配置
 *
 */
class DavinciOption : Serializable {

    /**
     * 是否有无水印分享通道
     */
    var watermarkEnabled = false

    /* 无用字段，暂用作占位 */
    var unusedFlagOne: Boolean
        get() = false
        set(value) {}

    /* 无用字段，暂用作占位 */
    var unusedFlagTwo: Boolean
        get() = false
        set(value) {}

    /**
     * Defaults to LogcatLogger; any Logger implementation class may be supplied instead.
     */
    var loggerClass: Class<out Logger> = LogcatLogger::class.java

    var callbackClass: Class<out ActivityCallback>? = null

    /**
     * [EditorCallback]回调
     */
    var imagePickerClass: Class<out EditorCallback>? = null

    /**
     * Must be non-null before launchWithMaterial, which rejects a null value.
     */
    var segmentClass: Class<out ImageProcessor>? = null

    var cutoutClass: Class<out AnalyticsListener>? = null

    var themeResId: Int = R.style.DeAppTheme_FullScreen

    /**
     * Defaults to DefaultDialogProvider, which keeps DialogProvider's built-in dialogs.
     */
    var dialogProviderClass : Class<out DialogProvider> = DefaultDialogProvider::class.java

    /**
     * Can be null
     */
    var title: String? = null

    /**
     * Extra Data object
     */
    var intent: Intent? = null

    /**
     * 输入图片路径
     */
    var inputPath: String? = null
}
