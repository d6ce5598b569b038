/*
 * Holds the editable properties of a text item: content, size, text and background colors, font
 * folder and names, track name and a background toggle. clone copies them one by one into a new
 * instance.
 */
package com.dralavo.davinci.entity

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.Keep
import com.dralavo.commonutil.util.DisplayUtils

/**
 * 文字信息
 */
@Keep
class TextInfo {
    /**轨道名称*/
    var trackName: String? = null
    /**文字内容*/
    var content: String = ""
    /**文字大小 */
    var fontSize: Int = DisplayUtils.dipToPixels(24f)
    /**文字颜色*/
    @ColorInt
    var fontColor: Int = Color.BLACK
    /**背景颜色*/
    @ColorInt
    var backgroundColor: Int = 0
    /**字体文件夹路径*/
    var systemFontDir: String = ""
    /**字体名称*/
    var systemFontNames: String = ""

    /**
     * Background toggle, enabled by default.
     */
    var isBgColorEnable = true

    /**
     * Every property is a primitive or an immutable String, so the copy shares no mutable state
     * with this instance.
     */
    fun clone(): TextInfo {
        val newTextInfo = TextInfo()
        newTextInfo.trackName = trackName
        newTextInfo.content = content
        newTextInfo.fontSize = fontSize
        newTextInfo.fontColor = fontColor
        newTextInfo.backgroundColor = backgroundColor
        newTextInfo.systemFontDir = systemFontDir
        newTextInfo.systemFontNames = systemFontNames
        newTextInfo.isBgColorEnable = isBgColorEnable
        return newTextInfo
    }
}
