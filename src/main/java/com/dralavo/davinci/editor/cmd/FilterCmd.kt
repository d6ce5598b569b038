/*
 * Swaps the timeline's filter track for a new one built from the given TrackInfo. execute
 * remembers the first config track with trackType 4 and removes its timeline track. If the new
 * track's effect file exists, it appends a muted video track holding one gap clip with the effect,
 * and registers the TrackInfo in the config. undo removes the new track by name and from the
 * config, then rebuilds the remembered track the same way if its effect file exists. notifyData
 * runs the callback set by the last execute or undo.
 */
package com.dralavo.davinci.editor.cmd

import android.text.TextUtils
import com.dralavo.davinci.editor.pojo.track.TrackInfo
import com.dralavo.davinci.editor.timeline.TimelineSession
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.editor.timeline.UpdateDesc
import com.dralavo.davinci.editor.timeline.UpdateType
import com.dralavo.davinci.editor.util.runIfFileExists
import com.yy.skymedia.SkyEffect
import com.yy.skymedia.SkyTimeline
import com.yy.skymedia.SkyResource
import com.yy.skymedia.SkyTimeRange
import java.util.UUID
import command.Command
import tv.athena.klog.api.KLog

/**
 * 新建一轨，然后应用滤镜效果
 */
class FilterCmd(private val track: TrackInfo) : Command {

    /**
     * Reset on every execute, and null when no track has trackType 4.
     */
    private var existingTrack: TrackInfo? = null
    // 1. 当前执行操作相关的回调
    private var notifyDataTarget: () -> Unit = {}
    override fun execute() {
        // With no timeline, execute only logs and leaves notifyDataTarget unchanged.
        val timeline = TimelineSession.timeline ?: return KLog.i(TAG, "skyTrack failed")

        removeExistingTrack(timeline)

        // If the effect file is missing, nothing is added and the previous callback stays
        // (initially a no-op).
        runIfFileExists(track.buildEffectPath()) {
            createEffectTrack(timeline, getTrack())
            // 2. 当前操作的回调
            notifyDataTarget = {
                TimelineUpdateDispatcher.dispatchUpdate(
                    UpdateDesc(
                        UpdateType.EffectAddDo,
                        trackConfig = TimelineUpdateDispatcher.trackConfig,
                        targetTrackInfo = getTrack()
                    )
                )
            }
        }
    }

    private fun removeExistingTrack(timeline: SkyTimeline) {
        // 查找已有的滤镜轨道（trackType 为 4）
        existingTrack = TimelineUpdateDispatcher.trackConfig?.tracks?.filter { it.trackType == 4 }
            ?.firstOrNull()
        // isEmpty is true for both null and "", so the non-null assertions below hold.
        if (!TextUtils.isEmpty(existingTrack?.skyTrackName)) {
            val track = timeline.findTrackByName(existingTrack!!.skyTrackName!!)
            // 去除已经滤镜轨道
            track?.also { timeline.removeTrack(it) }
        }
    }

    /**
     * Every name is a fresh UUID written back into skyTrack, so rebuilding a track on undo gives
     * it new names.
     */
    private fun createEffectTrack(timeline: SkyTimeline, skyTrack: TrackInfo) {
        val effTrack = timeline.appendVideoTrack()
        effTrack.setMute(true)
        effTrack.setName(generateUuid())
        skyTrack.skyTrackName = effTrack.getName()
        // The gap clip covers the 0.0 to 1.0 range and only carries the effect.
        val clip = effTrack.appendClip(SkyResource.makeGap(), SkyTimeRange(0.0, 1.0))
        clip?.setName(generateUuid())
        skyTrack.skyClipName = clip?.getName()
        var skyEffect: SkyEffect? = TimelineSession.buildEffectDescriptor(skyTrack.buildEffectPath(), null)
            .let { clip?.addEffect(it) }
        skyEffect?.setName(generateUuid())
        skyEffect?.also { skyTrack.skyEffectName = it.getName() }
        // The effect gets exactly one input, set as background, and commit applies the change.
        skyEffect?.inputList?.ensureNumber(1)
        skyEffect?.inputList?.getItemAt(0)?.setAsBackground()
        skyEffect?.inputList?.commit()
        TimelineUpdateDispatcher.trackConfig?.addTrack(skyTrack)
    }

    /**
     * A null skyTrackName skips the timeline removal, but the track is still deleted from the
     * config.
     */
    override fun undo() {
        track.skyTrackName?.let { TimelineSession.removeTrackByName(it) }

        TimelineUpdateDispatcher.trackConfig?.deleteTrack(track)
        existingTrack?.also {
            val filterPath = it.buildEffectPath()
            filterPath?.also {
                runIfFileExists(it) {
                    // 恢复删除的滤镜轨道
                    TimelineSession.timeline?.also {
                        // Reuses the remembered TrackInfo, so its track, clip and effect names are
                        // replaced with new UUIDs.
                        createEffectTrack(it, existingTrack!!)
                    }
                }
            }

        }

        notifyDataTarget = {
            TimelineUpdateDispatcher.dispatchUpdate(
                UpdateDesc(
                    UpdateType.EffectAddUnDo, trackConfig = TimelineUpdateDispatcher.trackConfig,
                    targetTrackInfo = getTrack()
                )
            )
        }
    }

    override fun notifyData() {
        notifyDataTarget()
    }

    private fun generateUuid(): String {
        return UUID.randomUUID().toString()
    }

    fun getTrack() = track
    companion object {
        private const val TAG = "FilterCmd"
    }
}
