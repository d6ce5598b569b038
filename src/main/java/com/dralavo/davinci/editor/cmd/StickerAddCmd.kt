/*
 * Adds a sticker track and can remove it again. Execute builds the track through TrackFactory,
 * inserts it into the track config and reapplies the filter track. Undo removes the track from the
 * timeline by name and from the config. notifyData dispatches AddSticker or RemoveAdd, depending
 * on which method ran last.
 */
package com.dralavo.davinci.editor.cmd

import com.dralavo.davinci.editor.pojo.track.TrackInfo
import com.dralavo.davinci.editor.pojo.track.applyFilterTrack
import com.dralavo.davinci.editor.timeline.TimelineSession
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.editor.timeline.TrackFactory
import com.dralavo.davinci.editor.timeline.UpdateDesc
import com.dralavo.davinci.editor.timeline.UpdateType
import command.Command

internal class StickerAddCmd(
    private val trackInfo: TrackInfo
) : Command {

    private var notifyAction: () -> Unit = {}

    override fun notifyData() {
        notifyAction()
    }

    override fun undo() {
        // Removal from the timeline is skipped when skyTrackName is null; the config removal below
        // still happens.
        trackInfo.skyTrackName?.let { TimelineSession.removeTrackByName(it) }
        TimelineUpdateDispatcher.trackConfig?.removeTrack(trackInfo)
        notifyAction = {
            TimelineUpdateDispatcher.dispatchUpdate(
                UpdateDesc(
                    UpdateType.RemoveAdd,
                    TimelineUpdateDispatcher.trackConfig,
                    trackInfo
                )
            )
        }
    }

    override fun execute() {
        TrackFactory.instance.addStickerTrack(trackInfo)
        // Captured now, so the AddSticker dispatch uses this config even if the dispatcher's
        // config changes before notifyData runs.
        val trackConfig = TimelineUpdateDispatcher.trackConfig
        trackConfig?.insertTrack(trackInfo)
        // Runs after the insert, so the new track is already in the config.
        applyFilterTrack()

        notifyAction = {
            TimelineUpdateDispatcher.dispatchUpdate(
                UpdateDesc(
                    UpdateType.AddSticker,
                    trackConfig,
                    trackInfo
                )
            )
        }
    }
}
