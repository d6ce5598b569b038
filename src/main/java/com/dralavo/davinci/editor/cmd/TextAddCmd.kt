/*
 * Adds a text track to the timeline as an undoable command. execute builds the track through
 * TrackFactory, refreshes filters and registers the TrackInfo in the shared track config, while
 * undo removes it from both the session and the config. Each call only stores a dispatch lambda,
 * so listeners hear of a change only when notifyData runs afterwards.
 */
package com.dralavo.davinci.editor.cmd

import com.dralavo.davinci.editor.pojo.track.TrackInfo
import com.dralavo.davinci.editor.pojo.track.applyFilterTrack
import com.dralavo.davinci.editor.timeline.TimelineSession
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.editor.timeline.TrackFactory
import com.dralavo.davinci.editor.timeline.UpdateDesc
import com.dralavo.davinci.editor.timeline.UpdateType
import com.dralavo.davinci.entity.TextInfo
import command.Command
import tv.athena.klog.api.KLog

class TextAddCmd(val trackInfo: TrackInfo, var textInfo: TextInfo, var startTime: Float, var append: Boolean = false) : Command {

    /**
     * Stays a no-op until execute or undo first runs.
     */
    private var notifyDataTarget: () -> Unit = {}

    override fun notifyData() {
        notifyDataTarget()
    }

    override fun undo() {
        trackInfo.skyTrackName?.let {
            TimelineSession.removeTrackByName(it)
        }
        TimelineUpdateDispatcher.trackConfig?.discardTrack(trackInfo)
        notifyDataTarget = {
            TimelineUpdateDispatcher.dispatchUpdate(UpdateDesc(UpdateType.RemoveAdd, TimelineUpdateDispatcher.trackConfig, trackInfo))
        }
    }

    override fun execute() {
        // Text already held by the track's effect wrapper takes precedence, so a later execute
        // uses it instead of the constructor's value.
        trackInfo.effectWrapper?.textInfo?.also {
            textInfo = it
        }

        KLog.i("TextAddCmd", "add Text string ${textInfo.content}")
        TrackFactory.instance.addTextTrack(trackInfo, textInfo, startTime, append)
        applyFilterTrack()
        val config = TimelineUpdateDispatcher.trackConfig?.apply {
            pushTrack(trackInfo)
        }
        notifyDataTarget = {
            TimelineUpdateDispatcher.dispatchUpdate(UpdateDesc(UpdateType.AddText, config, trackInfo))
        }
    }



}
