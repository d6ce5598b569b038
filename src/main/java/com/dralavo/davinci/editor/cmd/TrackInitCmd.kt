/*
 * Replaces the timeline's tracks with those of a new track config and can roll back to the config
 * seen before. execute records the dispatcher's current config, clears the timeline, builds a
 * background track from the new config's first main track and reloads that track's effect. undo
 * rebuilds from the recorded config, or clears every track when none was recorded. Notification
 * waits for notifyData, which runs the lambda set by the last execute or undo.
 */
package com.dralavo.davinci.editor.cmd

import com.dralavo.davinci.editor.pojo.track.TimelineTrackConfig
import com.dralavo.davinci.editor.timeline.TimelineSession
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.editor.timeline.TrackFactory
import com.dralavo.davinci.editor.timeline.UpdateDesc
import com.dralavo.davinci.editor.timeline.UpdateType
import command.Command

class TrackInitCmd(val trackConfig: TimelineTrackConfig) : Command {

    /**
     * Null when no config existed at execute time, and undo then takes the clearing branch.
     */
    private var previousConfig: TimelineTrackConfig? = null
    private var notifyDataTarget: () -> Unit = {}

    override fun notifyData() {
        notifyDataTarget()
    }

    override fun undo() {
        // The update type is dispatched with the restored previous config, and the current config
        // becomes the new previousConfig.
        previousConfig?.also {
            removeTrackInfo(it)
            notifyDataTarget = {
                TimelineUpdateDispatcher.dispatchUpdate(UpdateDesc(UpdateType.TemplateInit, it))
            }
            previousConfig = TimelineUpdateDispatcher.trackConfig
        } ?: clearTimeline().run {
            notifyDataTarget = {
                TimelineUpdateDispatcher.dispatchUpdate(UpdateDesc(UpdateType.TemplateClear, null))
            }
        }
    }

    private fun clearTimeline() {
        TimelineSession.removeAllTracks()
    }


    /**
     * Does nothing when the config has no main track.
     */
    private fun removeTrackInfo(config: TimelineTrackConfig) {
        config.findFirstMainTrack()?.also {
            TrackFactory.instance.createBgTrack(it)
        }
    }

    override fun execute() {
        previousConfig = TimelineUpdateDispatcher.trackConfig
        removeAllTracks()
        removeTrackInfo(trackConfig)
        reloadEffect()
        notifyDataTarget = {
            TimelineUpdateDispatcher.dispatchUpdate(UpdateDesc(UpdateType.TemplateInit, trackConfig))
        }
    }


    /**
     * Skipped when there is no main track, no effect name, no timeline or no effect of that name.
     */
    private fun reloadEffect() {
        trackConfig.findFirstMainTrack()?.skyEffectName?.also {
            TimelineSession.timeline?.findEffectByName(it)?.reload()
        }
    }


    /**
     * delete all the tracks
     */
    private fun removeAllTracks() {
        TimelineSession.timeline?.run {
            tracks?.forEach {
                removeTrack(it)
            }
        }
    }


}
