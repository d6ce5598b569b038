/*
 * Converts effect positions between background-video pixel coordinates and the on-screen edit
 * rectangle, and builds the editor layers that show each effect. The create methods and
 * applyLayerTransform read an EffectWrapper's end keyframe into the layer's outer centre, scale
 * and rotation, and its start keyframe into the inner translate, innerScale and innerRotation,
 * scaling each point by rect size over video size. normalizeTransforms runs the same mapping
 * backwards, writing a layer's current screen state into outer and inner EffectPosition objects.
 * The reverse mapping needs the same rect and video size that placed the layer, or positions
 * drift.
 */
package com.dralavo.davinci.editor.adjust.layers

import android.content.Context
import android.graphics.Rect
import com.dralavo.davinci.editor.pojo.EffectWrapper
import kotlin.jvm.JvmStatic
import tv.athena.klog.api.KLog

class LayerFactory {
    companion object {

        /**
         * 换算坐标
         */
        @JvmStatic
        fun normalizeTransforms(
            outer: EffectWrapper.EffectPosition?,
            inner: EffectWrapper.EffectPosition?,
            layer: RotatableLayer,
            editRect: Rect,
            bgVideoWidth: Int,
            bgVideoHeight: Int
        ) {
            // Inverse of the placement used by the create methods: with editRect left 100, width
            // 360 and bgVideoWidth 720, a centerX of 280 gives (280 - 100) / 360 * 720 = 360 video
            // pixels; a null outer or inner skips its four writes.
            outer?.translateX = (layer.centerX - editRect.left) / editRect.width() * bgVideoWidth
            outer?.translateY = (layer.centerY - editRect.top) / editRect.height() * bgVideoHeight
            // Rotation and scale are copied as they are, since they do not depend on the rect or
            // video size.
            outer?.rotation = layer.rotation
            outer?.scale = layer.scale

            // The inner position comes from the layer's translateX/Y, which the create methods
            // fill from the start keyframe, so outer and inner round-trip to the end and start
            // keyframes.
            inner?.translateX = (layer.translateX - editRect.left) / editRect.width() * bgVideoWidth
            inner?.translateY = (layer.translateY - editRect.top) / editRect.height() * bgVideoHeight
            inner?.rotation = layer.innerRotation
            inner?.scale = layer.innerScale

            // A zero-width or zero-height editRect can turn the divisions above into NaN, so each
            // written field is checked; the list collects a label per bad field and is joined with
            // a leading comma per entry, for example ",outer.x is NaN,inner.scale is NaN".
            val invalid = mutableListOf<String>().apply {
                // NaN positions are only reported and stay NaN in the EffectPosition.
                if (outer?.translateX?.isNaN() == true) {
                    add("outer.x is NaN")
                }
                if (outer?.translateY?.isNaN() == true) {
                    add("outer.y is NaN")
                }
                if (outer?.rotation?.isNaN() == true) {
                    // NaN rotation and scale, unlike positions, are reset to the neutral values 0
                    // and 1 before being reported.
                    outer.rotation = 0f
                    add("outer.rotate is NaN")
                }
                if (outer?.scale?.isNaN() == true) {
                    outer.scale = 1f
                    add("outer.scale is NaN")
                }

                if (inner?.translateX?.isNaN() == true) {
                    add("inner.x is NaN")
                }
                if (inner?.translateY?.isNaN() == true) {
                    add("inner.y is NaN")
                }
                if (inner?.rotation?.isNaN() == true) {
                    inner.rotation = 0f
                    add("inner.rotate is NaN")
                }
                if (inner?.scale?.isNaN() == true) {
                    inner.scale = 1f
                    add("inner.scale is NaN")
                }
            }.joinToString(separator = "") { ",$it" }
            // Logs only when at least one check added an entry, together with the rect and video
            // sizes that produced it.
            if (invalid != "") {
                KLog.i(
                    "Layers",
                    "covertTransform $invalid, editRect{w=${editRect.width()}," +
                            "h=${editRect.height()}},bgVideoWidth=$bgVideoWidth,bgVideoHeight=$bgVideoHeight"
                )
            }
        }

        /**
         * 创建双层特效
         */
        @JvmStatic
        fun createDoubleLayer(
            context: Context,
            ew: EffectWrapper,
            rect: Rect,
            bgVideoWidth: Int,
            bgVideoHeight: Int
        ): RotatableLayer {
            val layer = RotatableLayer(context, ew.text)
            // Half the video size is the fallback position, so a missing keyframe places the layer
            // at the centre of the video.
            val halfWidth = bgVideoWidth.toFloat() / 2
            val halfHeight = bgVideoHeight.toFloat() / 2

            // Width is uiInfo.width times 544 video pixels, rescaled to the rect: 0.5 * 544 / 720
            // * 360 = 136 for a 720-wide video shown 360 wide; without uiInfo the factor 0.3 is
            // used.
            layer.contentWidth =
                (ew.uiInfo?.width?.toFloat() ?: 0.3f) * 544f / bgVideoWidth * rect.width()
            // Height follows from the aspect ratio (width / height); without one the layer is
            // square.
            layer.contentHeight = layer.contentWidth / (ew.uiInfo?.aspect?.toFloat() ?: 1f)

            layer.apply {
                // The end keyframe's video position maps to the screen, for example translateX 360
                // of 720 in a rect at left 100 and width 360 gives 100 + 360 / 720 * 360 = 280.
                centerX =
                    rect.left + ((ew.endKeyframe?.translateX ?: halfWidth) / bgVideoWidth * rect.width())
                centerY =
                    rect.top + ((ew.endKeyframe?.translateY ?: halfHeight) / bgVideoHeight * rect.height())
                scale = ew.endKeyframe?.scale ?: 1f
                rotation = ew.endKeyframe?.rotation ?: 0f

                // The start keyframe uses the same mapping but fills the inner translate, scale
                // and rotation.
                translateX =
                    rect.left + ((ew.startKeyframe?.translateX
                        ?: halfWidth) / bgVideoWidth * rect.width())
                translateY =
                    rect.top + ((ew.startKeyframe?.translateY
                        ?: halfHeight) / bgVideoHeight * rect.height())
                innerScale = ew.startKeyframe?.scale ?: 1f
                innerRotation = ew.startKeyframe?.rotation ?: 0f

                // Only a positionFixed of exactly 1 locks the layer; a null template or null value
                // counts as 0, so the layer stays movable.
                canTransform = (ew.uiInfo?.editableTemplate?.positionFixed ?: 0) != 1
            }
            // Logs the screen-space values just set, with the video size used to derive them.
            KLog.i(
                "Layers",
                "CreateDoubleLayer, x=${layer.centerX},y=${layer.centerY}," +
                        "realWidth=${layer.contentWidth},realHeight=${layer.contentHeight}," +
                        "scale=${layer.scale},rotation=${layer.rotation}," +
                        "innerX=${layer.translateX},innerY=${layer.translateY}," +
                        "innerScale=${layer.innerScale},innerRotation=${layer.innerRotation}" +
                        "bgVideoWidth=$bgVideoWidth,bgVideoHeight=$bgVideoHeight"
            )
            return layer
        }


        fun createPortraitLayer(
            context: Context,
            ew: EffectWrapper,
            rect: Rect,
            bgVideoWidth: Int,
            bgVideoHeight: Int
        ): PortraitLayer {
            val layer = PortraitLayer(context, ew.text)
            val halfWidth = bgVideoWidth.toFloat() / 2
            val halfHeight = bgVideoHeight.toFloat() / 2

            // Here uiInfo.width is taken directly as video pixels with no 544 factor, defaulting
            // to 540: 540 / 720 * 360 = 270 on screen.
            layer.contentWidth = (ew.uiInfo?.width?.toFloat() ?: 540f) / bgVideoWidth * rect.width()
            layer.contentHeight = layer.contentWidth / (ew.uiInfo?.aspect?.toFloat() ?: 1f)

            layer.apply {
                // Keyframe mapping and fallbacks are the same as in createDoubleLayer.
                centerX = rect.left + ((ew.endKeyframe?.translateX ?: halfWidth) / bgVideoWidth * rect.width())
                centerY = rect.top + ((ew.endKeyframe?.translateY ?: halfHeight) / bgVideoHeight * rect.height())
                scale = ew.endKeyframe?.scale ?: 1f
                rotation = ew.endKeyframe?.rotation ?: 0f

                translateX = rect.left + ((ew.startKeyframe?.translateX ?: halfWidth) / bgVideoWidth * rect.width())
                translateY = rect.top + ((ew.startKeyframe?.translateY ?: halfHeight) / bgVideoHeight * rect.height())
                innerScale = ew.startKeyframe?.scale ?: 1f
                innerRotation = ew.startKeyframe?.rotation ?: 0f
            }
            KLog.i(
                "Layers",
                "createPortraitLayer, x=${layer.centerX},y=${layer.centerY}," +
                        "realWidth=${layer.contentWidth},realHeight=${layer.contentHeight}," +
                        "scale=${layer.scale},rotation=${layer.rotation}," +
                        "innerX=${layer.translateX},innerY=${layer.translateY}," +
                        "innerScale=${layer.innerScale},innerRotation=${layer.innerRotation}" +
                        "bgVideoWidth=$bgVideoWidth,bgVideoHeight=$bgVideoHeight"
            )
            return layer
        }

        /**
         * 创建贴纸类特效
         */
        @JvmStatic
        fun createStickerLayer(
            context: Context,
            ew: EffectWrapper,
            rect: Rect,
            bgVideoWidth: Int,
            bgVideoHeight: Int
        ): StickerLayer {
            val layer = StickerLayer(context, ew.text)
            val halfWidth = bgVideoWidth.toFloat() / 2
            val halfHeight = bgVideoHeight.toFloat() / 2

            // Sizing and keyframe mapping are identical to createPortraitLayer; only the created
            // type and log tag differ.
            layer.contentWidth = (ew.uiInfo?.width?.toFloat() ?: 540f) / bgVideoWidth * rect.width()
            layer.contentHeight = layer.contentWidth / (ew.uiInfo?.aspect?.toFloat() ?: 1f)

            layer.apply {
                centerX = rect.left + ((ew.endKeyframe?.translateX ?: halfWidth) / bgVideoWidth * rect.width())
                centerY = rect.top + ((ew.endKeyframe?.translateY ?: halfHeight) / bgVideoHeight * rect.height())
                scale = ew.endKeyframe?.scale ?: 1f
                rotation = ew.endKeyframe?.rotation ?: 0f

                translateX = rect.left + ((ew.startKeyframe?.translateX ?: halfWidth) / bgVideoWidth * rect.width())
                translateY = rect.top + ((ew.startKeyframe?.translateY ?: halfHeight) / bgVideoHeight * rect.height())
                innerScale = ew.startKeyframe?.scale ?: 1f
                innerRotation = ew.startKeyframe?.rotation ?: 0f
            }
            KLog.i(
                "Layers",
                "CreateStickerLayer, x=${layer.centerX},y=${layer.centerY}," +
                        "realWidth=${layer.contentWidth},realHeight=${layer.contentHeight}," +
                        "scale=${layer.scale},rotation=${layer.rotation}," +
                        "innerX=${layer.translateX},innerY=${layer.translateY}," +
                        "innerScale=${layer.innerScale},innerRotation=${layer.innerRotation}" +
                        "bgVideoWidth=$bgVideoWidth,bgVideoHeight=$bgVideoHeight"
            )
            return layer
        }

        /**
         * 创建文字类特效
         */
        @JvmStatic
        fun createTextLayer(
            context: Context,
            ew: EffectWrapper,
            rect: Rect,
            bgVideoWidth: Int,
            bgVideoHeight: Int
        ): TextLayer {
            val layer = TextLayer(context, ew.text)
            val halfWidth = bgVideoWidth.toFloat() / 2
            val halfHeight = bgVideoHeight.toFloat() / 2

            // Same as the sticker mapping except the default width is 544 video pixels instead of
            // 540.
            layer.contentWidth = (ew.uiInfo?.width?.toFloat() ?: 544f) / bgVideoWidth * rect.width()
            layer.contentHeight = layer.contentWidth / (ew.uiInfo?.aspect?.toFloat() ?: 1f)

            layer.apply {
                centerX = rect.left + ((ew.endKeyframe?.translateX ?: halfWidth) / bgVideoWidth * rect.width())
                centerY = rect.top + ((ew.endKeyframe?.translateY ?: halfHeight) / bgVideoHeight * rect.height())
                scale = ew.endKeyframe?.scale ?: 1f
                rotation = ew.endKeyframe?.rotation ?: 0f

                translateX = rect.left + ((ew.startKeyframe?.translateX ?: halfWidth) / bgVideoWidth * rect.width())
                translateY = rect.top + ((ew.startKeyframe?.translateY ?: halfHeight) / bgVideoHeight * rect.height())
                innerScale = ew.startKeyframe?.scale ?: 1f
                innerRotation = ew.startKeyframe?.rotation ?: 0f
            }
            KLog.i(
                "Layers",
                "CreateTextLayer, x=${layer.centerX},y=${layer.centerY}," +
                        "realWidth=${layer.contentWidth},realHeight=${layer.contentHeight}," +
                        "scale=${layer.scale},rotation=${layer.rotation}," +
                        "innerX=${layer.translateX},innerY=${layer.translateY}," +
                        "innerScale=${layer.innerScale},innerRotation=${layer.innerRotation}" +
                        "bgVideoWidth=$bgVideoWidth,bgVideoHeight=$bgVideoHeight"
            )
            return layer
        }


        /**
         * 应用保存的位置信息
         */
        @JvmStatic
        fun applyLayerTransform(
            baseLayer: RotatableLayer,
            ew: EffectWrapper,
            rect: Rect,
            bgVideoWidth: Int,
            bgVideoHeight: Int
        ) {
            // Re-places an existing layer with the sticker-style mapping, using a 540 default
            // width whatever the layer's type; it leaves canTransform untouched and writes no log.
            val halfWidth = bgVideoWidth.toFloat() / 2
            val halfHeight = bgVideoHeight.toFloat() / 2
            baseLayer.contentWidth = (ew.uiInfo?.width?.toFloat() ?: 540f) / bgVideoWidth * rect.width()
            baseLayer.contentHeight = baseLayer.contentWidth / (ew.uiInfo?.aspect?.toFloat() ?: 1f)

            // Both keyframes are reapplied in full, so any on-screen changes not first saved
            // through normalizeTransforms are overwritten.
            baseLayer.apply {
                centerX = rect.left + ((ew.endKeyframe?.translateX ?: halfWidth) / bgVideoWidth * rect.width())
                centerY = rect.top + ((ew.endKeyframe?.translateY ?: halfHeight) / bgVideoHeight * rect.height())
                scale = ew.endKeyframe?.scale ?: 1f
                rotation = ew.endKeyframe?.rotation ?: 0f

                translateX = rect.left + ((ew.startKeyframe?.translateX ?: halfWidth) / bgVideoWidth * rect.width())
                translateY = rect.top + ((ew.startKeyframe?.translateY ?: halfHeight) / bgVideoHeight * rect.height())
                innerScale = ew.startKeyframe?.scale ?: 1f
                innerRotation = ew.startKeyframe?.rotation ?: 0f
            }
        }
    }

}
