/*
 * Turns an effect wrapper's keyframe and text data into the flat parameter map a timeline effect
 * consumes, and pushes flip and text edits into live timeline effects. buildEffectParams is the
 * shared builder: it may first shift the wrapper's keyframes in place through updateTransformInfo,
 * then converts canvas coordinates to centre-relative ones. updateFlipState and modifyText find
 * the live effect by name and send parameters under the "ofParam" key. updateFlipState also
 * re-attaches the wrapper to its matching track in TimelineUpdateDispatcher.trackConfig through
 * updateTrackInfo. Keyframe edits made here change the wrapper itself, so later calls see the
 * changed values.
 */
package com.dralavo.davinci.editor.util

import android.util.Size
import com.google.gson.internal.LinkedTreeMap
import com.dralavo.davinci.editor.pojo.EffectWrapper
import com.dralavo.davinci.editor.timeline.TimelineSession
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.entity.TextInfo
import com.yy.skymedia.SkyEffect
import screen.ScreenUtils
import tv.athena.klog.api.KLog

/**
 * 构建特效参数
 * @param effectWrapper
 * @param offset  设置坐标偏移量时需要用到的偏移量
 */
internal fun buildEffectParams(effectWrapper: EffectWrapper?, offset: Float = 0f): HashMap<String, Any>? {
    val position = effectWrapper?.startKeyframe
    val timelineSize = TimelineSession.getVideoSize()
    // Stays null when the wrapper or its start keyframe is missing, and the text branch below then
    // adds nothing either.
    var params: HashMap<String, Any>? = null
    if (effectWrapper != null && position != null) {
        params = hashMapOf()
        // Shifts both keyframes in place before they are read; with the default offset of 0
        // nothing changes, so the stored translate values are used as they are.
        updateTransformInfo(position, effectWrapper.endKeyframe, offset, timelineSize)
        // Example: width 1080 and translateX 540 give 0, the canvas centre; translateX 0 gives
        // -540.
        params[effectWrapper.translateXKey()] = toCenteredCoordinate(timelineSize.width, position.translateX)
        params[effectWrapper.translateYKey()] = toCenteredCoordinate(timelineSize.height, position.translateY)
        params[effectWrapper.scaleKey()] = position.scale
        params[effectWrapper.rotateKey()] = position.rotation
        params[effectWrapper.flipKey()] = position.flip
    }
    // 如果是文字
    if (effectWrapper?.layerIndex == 2) {
        // Text fields are only added on top of a map built above, and only when textInfo is set;
        // otherwise the transform-only map is returned.
        params?.apply {
            val textInfo = effectWrapper.textInfo
            if (textInfo != null) {
                this[effectWrapper.textKey()] = textInfo.content
                this[effectWrapper.sizeKey()] = textInfo.fontSize
                this[effectWrapper.systemFontDirKey()] = textInfo.systemFontDir
                this[effectWrapper.systemFontNamesKey()] = textInfo.systemFontNames
                this[effectWrapper.backgroundEnabledKey()] = textInfo.isBgColorEnable
            }
        }
    }
    return params
}


/**
 * 画布坐标转中心坐标
 * @param size 画布边长
 * @param position 画布坐标
 */
internal fun toCenteredCoordinate(size: Int, position: Float): Float {
    // Subtracting half the side moves the origin to the canvas middle; for size 720, position 0
    // maps to -360 and 720 maps to 360.
    return position - size / 2.0f
}

internal fun updateFlipState(effectWrapper: EffectWrapper, isFlip: Boolean) {
    val trackConfig = TimelineUpdateDispatcher.trackConfig
    // The wrapper's text is the track name matched against skyTrackName; a missing text, track or
    // effect name ends the call with nothing changed.
    val effectId = effectWrapper.text ?: return
    val effectName =
        trackConfig?.tracks?.firstOrNull { effectId == it.skyTrackName }?.skyEffectName ?: return
    val effect = TimelineSession.timeline?.findEffectByName(effectName)
    if (effect == null) {
        KLog.i("EffectWrapperUtils", "updateFlipState failed, no such effect")
        return
    }

    val effectParams = effect.params
    // The live params are edited in place, and flip is only set when the effect already declares
    // the wrapper's flip key; effects without that key are left untouched, but the track is still
    // updated below.
    val oflParams = effectParams["ofParam"] as LinkedTreeMap<String, Any>?
    if (oflParams?.containsKey(effectWrapper.flipKey()) == true) {
        oflParams[effectWrapper.flipKey()] = isFlip
        effectParams["ofParam"] = oflParams

        // Keeps the stored keyframe in step, as 1 or 0, so a later buildEffectParams sends the
        // same flip.
        effectWrapper.startKeyframe?.flip = if (isFlip) 1 else 0
        KLog.i("EffectWrapperUtils", "updateFlipState flip $isFlip")
        effect.updateParams(effectParams)
    }
    //更新轨道信息
    updateTrackInfo(effectWrapper)
}

/**
 * 修改文字内容
 * @param effectWrapper
 * @param text  新文字
 */
internal fun modifyText(effectWrapper: EffectWrapper?, text: TextInfo) {
    // The effect is looked up by the wrapper's systemFontDir; nothing happens if that is null or
    // no such effect is on the timeline.
    val effectName = effectWrapper?.systemFontDir ?: return
    val effect: SkyEffect? = TimelineSession.timeline?.findEffectByName(effectName)
    if (effect == null) {
        KLog.i("EffectWrapperUtils", "modify text failed, no such clip")
        return
    }
    // wrapper 存储
    effectWrapper.textInfo = text
    // Rebuilt with offset 0, so the keyframes are not shifted; the new text only reaches the map
    // when layerIndex is 2.
    val effectParams = buildEffectParams(effectWrapper)
    if (effectParams != null) {
        val params = mutableMapOf<String, Any>("ofParam" to effectParams)
        effect.updateParams(params)
    }
}

internal fun updateTrackInfo(effectWrapper: EffectWrapper?) {
    val client = effectWrapper ?: return
    val trackConfig = TimelineUpdateDispatcher.trackConfig
    val effectId = client.text ?: return
    trackConfig?.apply {
        //获取对应的特效轨道信息
        val trackInfo = trackConfig.tracks.firstOrNull { effectId == it.skyTrackName } ?: return
        //设置特效需要的数据
        trackInfo.effectWrapper = client
    }
}

/**
 * 更新外部存储表达式中的坐标信息
 *
 * @param innerInfo 特效内圈坐标信息
 * @param outerInfo  特效外圈坐标信息
 * @param offset  设置坐标偏移量时需要用到的偏移量
 * @param timelineSize  时间轴尺寸
 */
internal fun updateTransformInfo(
    innerInfo: EffectWrapper.EffectPosition?,
    outerInfo: EffectWrapper.EffectPosition?,
    offset: Float,
    timelineSize: Size
) {
    // A zero offset is the no-shift case and leaves both keyframes untouched.
    if (offset == 0f)
        return
    KLog.i("EffectWrapperUtils", "updateTransformInfo  innerInfo x：${innerInfo?.translateX} y：${innerInfo?.translateY}  offset: $offset")
    KLog.i("EffectWrapperUtils", "updateTransformInfo  outerInfo x：${outerInfo?.translateX} y：${outerInfo?.translateY}  offset: $offset")
    KLog.i(
        "EffectWrapperUtils",
        "updateTransformInfo  timelineSize width：${timelineSize.getWidth()} height：${timelineSize.getHeight()} "
    )
    KLog.i( "EffectWrapperUtils","updateTransformInfo  widthPixels = ${ScreenUtils.getInstance().shortSide} heightPixels = ${ScreenUtils.getInstance().longSide}")
    // offset 需要同时更新内圈和外圈
    if (innerInfo != null) {
        // The same offset is added to x and y of both the inner and the outer keyframe, and these
        // writes stay on the wrapper.
        innerInfo.translateX = innerInfo.translateX + offset
        innerInfo.translateY = innerInfo.translateY + offset
    }
    if (outerInfo != null) {
        outerInfo.translateX = outerInfo.translateX + offset
        outerInfo.translateY = outerInfo.translateY + offset
    }
    // 超出时间轴范围时重置为280
    if (innerInfo != null && (innerInfo.translateX + 280 > timelineSize.getWidth()
                || innerInfo.translateY + 280 > timelineSize.getHeight())
    ) {
        innerInfo.translateX = 280f
        innerInfo.translateY = 280f
    }
    if (outerInfo != null && (outerInfo.translateX + 280 > timelineSize.getWidth()
                || outerInfo.translateY + 280 > timelineSize.getHeight())
    ) {
        outerInfo.translateX = 280f
        outerInfo.translateY = 280f
    }
}
