/*
 * Builds SkyMedia timeline content for a TrackInfo. Each creation method appends a muted video
 * track to the shared TimelineSession.timeline, resolves the effect path to a local path, appends
 * a clip spanning 0.0 to 1.0, and attaches an effect built from that resolved path. The track,
 * clip and effect get UUID names, and those names are written back into the TrackInfo so later
 * code can look them up. When the session has no timeline, nothing is appended and null is
 * returned.
 */
package com.dralavo.davinci.editor.timeline

import android.text.TextUtils
import com.dralavo.davinci.editor.pojo.track.TrackInfo
import com.dralavo.davinci.editor.util.buildEffectParams
import com.dralavo.davinci.editor.util.resolveLocalPath
import com.yy.skymedia.SkyEffect
import com.yy.skymedia.SkyEffectDescriptor
import com.yy.skymedia.SkyResource
import com.yy.skymedia.SkyTimeRange
import tv.athena.klog.api.KLog
import java.util.UUID

/**
 * 创建 SkyMedia 轨道、片段和特效
 */
open class SkyTrackFactory {
    private val logTag = "SkyTrackFactory"

    /**
     * Returns a fresh random UUID string, taken while holding this factory's monitor; it names
     * tracks, clips and effects.
     */
    private fun generateUuid(): String {
        synchronized(this) {
            return UUID.randomUUID().toString()
        }
    }

    // 应用ofParams
    private fun putOfParams(
        info: TrackInfo,
        vipTime: Float,
        descriptor: SkyEffectDescriptor
    ) {
        // When buildEffectParams yields null nothing is stored. Otherwise the result goes under
        // the "ofParam" key, and the descriptor's params must already be non-null or the !!
        // throws.
        buildEffectParams(info.effectWrapper, vipTime)?.let {
            descriptor.params!!.put("ofParam", it)
        }
    }

    // 创建背景效果
    protected fun skyCreateBgTrack(track: TrackInfo): SkyEffect? {
        val effectPath = track.buildEffectPath()  // 特效路径
        val bgImgPath = track.buildBgPath()
        // Both the background image path and the effect path are required. If either is null or
        // empty, both values are logged and null is returned before anything is added to the
        // timeline.
        if (TextUtils.isEmpty(bgImgPath) || TextUtils.isEmpty(effectPath)) {
            KLog.e(logTag, "bgImgPath: $bgImgPath, effectPath:$effectPath")
            return null
        }
        var skyEffect: SkyEffect? = null
        TimelineSession.timeline?.let { timeline ->
            val skyTrack = timeline.appendVideoTrack()
            skyTrack.setMute(true)
            // Background tracks always get new names, overwriting any names already held in the
            // TrackInfo, unlike the sticker and text paths.
            skyTrack.setName(generateUuid())
            track.skyTrackName = skyTrack.getName()

            // The clip and effect are created inside the resolveLocalPath callback, so skyEffect
            // stays null unless that callback has run before this method returns.
            effectPath.resolveLocalPath { prodEffectPath ->
                val bgSkyRes = SkyResource(bgImgPath!!)
                // The background image itself is the clip resource, placed over the range 0.0 to
                // 1.0.
                val skyClip =
                    skyTrack.appendClip(bgSkyRes, SkyTimeRange(0.0, 1.0))
                skyClip?.setName(generateUuid())
                // This is null when appendClip returned no clip, and the effect below is then null
                // as well.
                track.skyClipName = skyClip?.getName()

                // The descriptor is built from the resolved local path, and no ofParam is attached
                // for backgrounds.
                val descriptor =
                    TimelineSession.buildEffectDescriptor(prodEffectPath, null)
                skyEffect = skyClip?.addEffect(descriptor)
                skyEffect?.let {
                    it.setName(generateUuid())
                    track.skyEffectName = it.getName()
                }
            }
        }

        return skyEffect
    }

    protected fun skyCreateStickerTrack(track: TrackInfo, vipTime: Float): SkyEffect? {
        val effectPath = track.buildEffectPath() // 特效路径
        if (TextUtils.isEmpty(effectPath)) {
            KLog.e(logTag, "effectPath is empty")
            return null
        }
        var skyEffect: SkyEffect? = null
        TimelineSession.timeline?.let { timeline ->
            val skyTrack = timeline.appendVideoTrack()
            skyTrack.setMute(true)
            // Names already in the TrackInfo are kept, and only null or empty ones get a new UUID.
            // Calling this again for the same TrackInfo therefore appends a track under the same
            // track, clip and effect names as before.
            if (track.skyTrackName.isNullOrEmpty()) {
                track.skyTrackName = generateUuid()
            }
            skyTrack.setName(track.skyTrackName!!)

            // 然后添加特效内容
            effectPath.resolveLocalPath { effectLocalPath ->
                val skyClip =
                    skyTrack.appendClip(SkyResource.makeGap(), SkyTimeRange(0.0, 1.0))
                // The clip holds a gap resource rather than an image, so it has no media resource
                // of its own.
                if (track.skyClipName.isNullOrEmpty()) {
                    track.skyClipName = generateUuid()
                }
                skyClip?.setName(track.skyClipName!!)

                val descriptor =
                    TimelineSession.buildEffectDescriptor(effectLocalPath, null)
                // Unlike backgrounds, this descriptor carries ofParam built from the track's
                // effect wrapper and vipTime.
                putOfParams(track, vipTime, descriptor)

                skyEffect = skyClip?.addEffect(descriptor)
                skyEffect?.let {
                    if (track.skyEffectName.isNullOrEmpty()) {
                        track.skyEffectName = generateUuid()
                    }
                    it.setName(track.skyEffectName!!)
                }
                // This runs in order: ensure the effect has one input, mark input 0 as the
                // background, then commit. Each step is skipped if the effect or its input list is
                // null.
                skyEffect?.inputList?.ensureNumber(1)
                skyEffect?.inputList?.getItemAt(0)?.setAsBackground()
                skyEffect?.inputList?.commit()
            }
        }

        return skyEffect
    }

    /**
     * This follows the same steps as skyCreateStickerTrack: existing or new names, a gap clip over
     * 0.0 to 1.0, ofParam from vipTime, and input 0 set as the background.
     */
    protected fun skyCreateTextTrack(track: TrackInfo, vipTime: Float): SkyEffect? {
        val effectPath = track.buildEffectPath()  // 特效路径
        if (TextUtils.isEmpty(effectPath)) {
            KLog.e(logTag, "effectPath is empty")
            return null
        }
        var skyEffect: SkyEffect? = null
        TimelineSession.timeline?.let { timeline ->
            val skyTrack = timeline.appendVideoTrack()
            skyTrack.setMute(true)
            if (track.skyTrackName.isNullOrEmpty()) {
                track.skyTrackName = generateUuid()
            }
            skyTrack.setName(track.skyTrackName!!)

            // 然后添加特效内容
            effectPath.resolveLocalPath { effectLocalPath ->
                val skyClip =
                    skyTrack.appendClip(SkyResource.makeGap(), SkyTimeRange(0.0, 1.0))
                if (track.skyClipName.isNullOrEmpty()) {
                    track.skyClipName = generateUuid()
                }
                skyClip?.setName(track.skyClipName!!)

                val descriptor =
                    TimelineSession.buildEffectDescriptor(effectLocalPath, null)
                putOfParams(track, vipTime, descriptor)

                skyEffect = skyClip?.addEffect(descriptor)
                skyEffect?.let {
                    if (track.skyEffectName.isNullOrEmpty()) {
                        track.skyEffectName = generateUuid()
                    }
                    it.setName(track.skyEffectName!!)
                }
                skyEffect?.inputList?.ensureNumber(1)
                skyEffect?.inputList?.getItemAt(0)?.setAsBackground()
                skyEffect?.inputList?.commit()
            }
        }

        return skyEffect
    }

}
