/*
 * Removes a sticker or text track, found by its timeline name, from both the timeline session and
 * the track configuration. It keeps the track info so undo can add the track back by type.
 * notifyData dispatches the update chosen by the last execute or undo.
 */
package com.dralavo.davinci.editor.cmd

import com.dralavo.davinci.editor.pojo.track.TrackInfo
import com.dralavo.davinci.editor.timeline.TimelineSession
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.editor.timeline.TrackFactory
import com.dralavo.davinci.editor.timeline.UpdateDesc
import com.dralavo.davinci.editor.timeline.UpdateType
import command.Command
import tv.athena.klog.api.KLog

class RemoveCmd(private val trackName: String,
                private val type: Int) : Command {

    /**
     * Track removed by execute; null if no track matched, which makes undo a no-op.
     */
    private var trackInfo: TrackInfo? = null

    private var notifyDataTarget: () -> Unit = { }

    override fun notifyData() {
        notifyDataTarget.invoke()
    }

    override fun undo() {
        KLog.i("RemoveCmd", "undo $trackInfo")
        trackInfo?.apply {
            val trackConfig = TimelineUpdateDispatcher.trackConfig

            var updateType = UpdateType.AddSticker
            // Type 1 re-adds a sticker and inserts it into the config, and type 2 re-adds text and
            // appends it with pushTrack. Any other value re-adds nothing but still reports
            // AddSticker.
            when (type) {
                1 -> {
                    TrackFactory.instance.addStickerTrack(this)
                    trackConfig?.insertTrack(this)
                }
                2 -> {
                    TrackFactory.instance.addTextTrack(this, effectWrapper?.textInfo)
                    trackConfig?.pushTrack(this)
                    updateType = UpdateType.AddText
                }
            }
            notifyDataTarget = {
                val updateDesc = UpdateDesc(updateType, trackConfig, trackInfo)
                TimelineUpdateDispatcher.dispatchUpdate(updateDesc)
            }
        }
    }

    override fun execute() {
        // Without a config nothing is removed and notifyDataTarget keeps its previous closure.
        val trackConfig = TimelineUpdateDispatcher.trackConfig ?: return
        trackInfo = trackConfig.tracks.find { trackName == it.skyTrackName }
        trackInfo?.apply {
            TimelineSession.removeTrackByName(trackName)
            trackConfig.deleteTrack(this)
            notifyDataTarget = {
                val updateDesc = UpdateDesc(UpdateType.Remove, trackConfig, trackInfo)
                TimelineUpdateDispatcher.dispatchUpdate(updateDesc)
            }
        }
    }
}
