/*
 * Holds one effect's editable state as a Serializable object: source path, layer, UI config,
 * effect info, text, font and texture settings, transform values and two EffectPosition keyframes.
 * copy builds a new wrapper, duplicating the nested objects and keyframes through their own clone,
 * deepCopy and copy methods instead of sharing the references. The key methods all derive a
 * parameter name from effectId, the index returned by indexOfPicCutSegmentation on effectInfo, so
 * their prefix changes whenever effectInfo is replaced.
 */
package com.dralavo.davinci.editor.pojo

import com.dralavo.davinci.entity.TextInfo
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import effect.data.OFEffectInfo
import java.io.Serializable

/**
 * 特效信息包装
 */
class EffectWrapper: Serializable {

    var textureWidth: Int = 0
    var textureHeight: Int = 0

    var size: Int = 0

    var systemFontDir: String? = null
    var systemFontNames: String? = null

    var backgroundEnabled: Boolean = false

    var textInfo: TextInfo? = null

    var layerIndex: Int = 0

    var sourcePath: String? = null

    var uiInfo: UIInfoConf? = null


    var effectInfo: OFEffectInfo? = null

    /**
     * 效果开始关键帧
     */
    var startKeyframe: EffectPosition? = null

    /**
     * 效果结束关键帧
     */
    var endKeyframe: EffectPosition? = null


    var mirrored: Boolean = false

    var text: String? = ""

    /**
     * The default transform is 0.5 for position, scale and rotation alike, while a fresh
     * EffectPosition starts all of these at 0.
     */
    var translateX: Float = 0.5f

    var translateY: Float = 0.5f

    var scale: Float = 0.5f

    var rotation: Float = 0.5f

    /**
     * A keyframe snapshot of transform, flip and visibility; visible stays null until assigned.
     */
    class EffectPosition : Serializable {

        var translateX: Float = 0f

        var translateY: Float = 0f

        var scale: Float = 0f

        var rotation: Float = 0f

        var flip: Int = 0

        var visible: Boolean? = null

        /**
         * Copies each of the six fields into a new instance; all are numbers or a Boolean, so
         * nothing mutable is shared.
         */
        fun copy(): EffectPosition {
            val result = EffectPosition()
            result.translateX = this.translateX
            result.translateY = this.translateY
            result.scale = this.scale
            result.rotation = this.rotation
            result.flip = this.flip
            result.visible = this.visible
            return result
        }

        companion object

    }

    @Suppress("Deprecation")
    @Deprecated("Warn!")
    fun setOpacity(opacity: Int) {
        // nothing
    }

    /**
     * Nullable nested objects are duplicated only when present, so a null stays null; strings and
     * numbers are assigned directly, which is enough because they cannot be mutated.
     */
    fun copy(): EffectWrapper {
        val result = EffectWrapper()
        result.layerIndex = this.layerIndex
        result.text = this.text
        result.sourcePath = this.sourcePath
        result.uiInfo = this.uiInfo?.clone()
        result.effectInfo = this.effectInfo?.deepCopy()
        result.startKeyframe = this.startKeyframe?.copy()
        result.endKeyframe = this.endKeyframe?.copy()
        result.mirrored = this.mirrored
        result.translateX = this.translateX
        result.translateY = this.translateY
        result.scale = this.scale
        result.rotation = this.rotation
        result.textureWidth = this.textureWidth
        result.textureHeight = this.textureHeight
        result.size = this.size
        result.systemFontDir = this.systemFontDir
        result.systemFontNames = this.systemFontNames
        result.backgroundEnabled = this.backgroundEnabled
        result.textInfo = this.textInfo?.clone()
        return result
    }

    /**
     * Falls back to -1 when effectInfo is null, and is recomputed on every read rather than
     * stored.
     */
    val effectId: Int
        get() = effectInfo?.indexOfPicCutSegmentation() ?: -1

    fun sizeKey(): String {
        val effectId = effectId
        // Any id of 0 or below, including the -1 fallback, becomes prefix 0, so id 3 gives
        // "3:Size" while a missing effectInfo gives "0:Size"; every key method below uses this
        // same rule with its own suffix.
        val prefix = if (effectId > 0) effectId else 0
        return prefix.toString() + ":Size"
    }

    fun backgroundEnabledKey(): String {
        val effectId = effectId
        val prefix = if (effectId > 0) effectId else 0
        return prefix.toString() + ":BackgroundEnabled"
    }

    fun textKey(): String {
        val effectId = effectId
        val prefix = if (effectId > 0) effectId else 0
        return prefix.toString() + ":Text"
    }

    fun translateXKey(): String {
        val effectId = effectId
        val prefix = if (effectId > 0) effectId else 0
        return prefix.toString() + ":TranslateX"
    }

    fun translateYKey(): String {
        val effectId = effectId
        val prefix = if (effectId > 0) effectId else 0
        return prefix.toString() + ":TranslateY"
    }

    fun scaleKey(): String {
        val effectId = effectId
        val prefix = if (effectId > 0) effectId else 0
        return prefix.toString() + ":Scale"
    }

    fun rotateKey(): String {
        val effectId = effectId
        val prefix = if (effectId > 0) effectId else 0
        return prefix.toString() + ":Rotate"
    }

    fun textureWidthKey(): String {
        val effectId = effectId
        val prefix = if (effectId > 0) effectId else 0
        return prefix.toString() + ":TextureWidth"
    }

    fun textureHeightKey(): String {
        val effectId = effectId
        val prefix = if (effectId > 0) effectId else 0
        return prefix.toString() + ":TextureHeight"
    }

    fun systemFontDirKey(): String {
        val effectId = effectId
        val prefix = if (effectId > 0) effectId else 0
        return prefix.toString() + ":SystemFontDir"
    }

    fun systemFontNamesKey(): String {
        val effectId = effectId
        val prefix = if (effectId > 0) effectId else 0
        return prefix.toString() + ":SystemFontNames"
    }

    fun flipKey(): String {
        val effectId = effectId
        val prefix = if (effectId > 0) effectId else 0
        return prefix.toString() + ":Flip"
    }

}
