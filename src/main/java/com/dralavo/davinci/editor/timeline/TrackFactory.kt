/*
 * Drives creation and updates of editor tracks on top of SkyTrackFactory. The background and
 * sticker paths first refresh resWidth and resHeight from the image at the track's resource path.
 * They then build the UI info and effect wrapper with buildUiInfo, create or look up the SkyMedia
 * effect, and copy the assigned names into the wrapper with syncTrackNames. Text tracks follow the
 * same order but skip the size refresh and can skip buildUiInfo. The order matters because
 * creation writes the names that syncTrackNames reads.
 */
package com.dralavo.davinci.editor.timeline

import android.text.TextUtils
import com.dralavo.davinci.editor.pojo.track.TrackInfo
import com.dralavo.davinci.entity.TextInfo
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import com.yy.skymedia.SkyEffect
import image.ImageSizeUtils
import tv.athena.klog.api.KLog

/**
 * As a singleton it reaches the protected creation helpers of SkyTrackFactory directly.
 */
object TrackFactory : SkyTrackFactory() {

    val instance get() = this

    /**
     * 更新背景轨道信息
     *
     * @param bgTrack
     * */
    fun updateBgTrack(bgTrack: TrackInfo) {
        // 按资源实际尺寸更新宽高
        if (!TextUtils.isEmpty(bgTrack.buildResPath())) {
            val resSize = ImageSizeUtils.getImageSize(bgTrack.buildResPath())
            // Only a positive width and height replace the stored size, so a 0-by-0 result keeps
            // the previous resWidth and resHeight.
            if (resSize.width > 0 && resSize.height > 0) {
                bgTrack.resWidth = resSize.width
                bgTrack.resHeight = resSize.height
            }
        }

        var uiInfo: UIInfoConf? = null
        // The callback runs synchronously at the end of buildUiInfo, so uiInfo is set before
        // addFaceFrameData receives it.
        buildUiInfo(bgTrack, callback = { uiInfo = it })

        // Looks up the effect created earlier by its stored name, so skyEffectName must be
        // non-null. With no timeline the effect is null, and the later steps receive it as is.
        val skyEffect = TimelineSession.timeline?.findEffectByName(bgTrack.skyEffectName!!)

        addFaceFrameData(uiInfo, bgTrack, skyEffect)

        // 同步所有TrackName
        syncTrackNames(bgTrack)

        // 需要更新一下effect 参数
        updateEffectParams(bgTrack, skyEffect)

        KLog.d("TrackFactory", "skyEffect $skyEffect")
        // Only the update path reloads the effect; createBgTrack does not.
        skyEffect?.reload()
    }

    /**
     * 底板创建
     *
     * @param bgTrack
     * */
    fun createBgTrack(bgTrack: TrackInfo) {
        // 按资源实际尺寸更新宽高
        if (!TextUtils.isEmpty(bgTrack.buildResPath())) {
            val resSize = ImageSizeUtils.getImageSize(bgTrack.buildResPath())
            if (resSize.width > 0 && resSize.height > 0) {
                bgTrack.resWidth = resSize.width
                bgTrack.resHeight = resSize.height
            }
        }

        var uiInfo: UIInfoConf? = null
        buildUiInfo(bgTrack, callback = { uiInfo = it })

        // Creation comes before syncTrackNames so that the newly assigned UUID names are the ones
        // copied into the wrapper.
        val sykEffect: SkyEffect? = skyCreateBgTrack(bgTrack)
        addFaceFrameData(uiInfo, bgTrack, sykEffect)

        // 同步所有TrackName
        syncTrackNames(bgTrack)

        // 需要更新一下effect 参数
        updateEffectParams(bgTrack, sykEffect)
    }

    /**
     * 添加贴纸
     */
    fun addStickerTrack(bgTrack: TrackInfo, vipTime: Float = 0F) {
        // 按资源实际尺寸更新宽高
        if (!TextUtils.isEmpty(bgTrack.buildResPath())) {
            val resSize = ImageSizeUtils.getImageSize(bgTrack.buildResPath())
            if (resSize.width > 0 && resSize.height > 0) {
                bgTrack.resWidth = resSize.width
                bgTrack.resHeight = resSize.height
            }
        }

        // buildUiInfo runs before creation, so the effect wrapper that putOfParams reads is
        // already set for this track.
        buildUiInfo(bgTrack)

        val sykEffect: SkyEffect? = skyCreateStickerTrack(bgTrack, vipTime)

        // 同步所有TrackName
        syncTrackNames(bgTrack)

        // 需要更新一下effect 参数
        updateEffectParams(bgTrack, sykEffect)
    }

    /**
     * 添加文字
     */
    fun addTextTrack(
        bgTrack: TrackInfo,
        textInfo: TextInfo?,
        vipTime: Float = 0F,
        changeStyle: Boolean = false
    ) {
        // With changeStyle true the UI info is not rebuilt, and the existing effect wrapper
        // supplies ofParam for the new effect.
        if (!changeStyle) {
            buildUiInfo(bgTrack, textInfo)
        }

        // Text tracks skip updateEffectParams; the new effect is reloaded instead.
        val sykEffect: SkyEffect? = skyCreateTextTrack(bgTrack, vipTime)

        // 同步所有TrackName
        syncTrackNames(bgTrack)

        // 同步特效
        sykEffect?.reload()
    }

    /**
     * 构建 uiInfo
     */
    fun buildUiInfo(
        track: TrackInfo,
        textInfo: TextInfo? = null,
        callback: ((UIInfoConf) -> Unit)? = null
    ) {
        // Loads the conf, aligns its aspect with the track, sets up the wrapper, then attaches the
        // conf to it. If the wrapper is still null, the conf only reaches the callback.
        val uiInfo = loadUiInfoConf(track)

        syncConfAspect(uiInfo, track)
        initEffectWrapper(track, uiInfo, textInfo)
        track.effectWrapper?.uiInfo = uiInfo

        callback?.invoke(uiInfo)
    }

    fun syncTrackNames(bgTrack: TrackInfo) {
        // This must run after the track is created, because it copies skyEffectName into
        // systemFontDir, and skyTrackName into text and the text info's trackName.
        bgTrack.effectWrapper?.systemFontDir = bgTrack.skyEffectName
        bgTrack.effectWrapper?.text = bgTrack.skyTrackName
        bgTrack.effectWrapper?.textInfo?.trackName = bgTrack.skyTrackName
    }
}
