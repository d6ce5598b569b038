/*
 * Applies an effect wrapper's parameters to the timeline as an undoable transform: execute uses
 * the after wrapper and undo uses the before one. Both run the same three steps in order. They
 * bind a wrapper whose layerIndex is 3 to the first main track, apply the parameters through
 * EffectParamApplier, then attach the wrapper to the track whose skyTrackName equals its text.
 * Dispatch waits for notifyData, and the affected track is looked up only at that point.
 */
package com.dralavo.davinci.editor.cmd

import com.dralavo.davinci.editor.pojo.EffectWrapper
import com.dralavo.davinci.editor.pojo.track.TrackInfo
import com.dralavo.davinci.editor.timeline.EffectParamApplier
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.editor.timeline.UpdateDesc
import com.dralavo.davinci.editor.timeline.UpdateType
import command.Command

class TransformCmd(val before : EffectWrapper?, val after: EffectWrapper) : Command {

    private val tracker = EffectParamApplier()

    private var notifyDataTarget: () -> Unit = {}

    override fun notifyData() {
        notifyDataTarget()

    }

    /**
     * Returns the first track whose skyTrackName equals the wrapper's text, or null when none
     * matches or there is no config.
     */
    private fun findTrackInfo(wrapper: EffectWrapper?) : TrackInfo? {

        val trackList = TimelineUpdateDispatcher.trackConfig?.tracks?.filter {
            it.skyTrackName == wrapper?.text
        }
        return if(trackList?.isNotEmpty() == true) trackList[0] else null
    }

    private fun bindToCurrentTrack(wrapper: EffectWrapper?) {

        // Overwriting text makes the later lookups by name resolve to the main track.
        if(wrapper?.layerIndex == 3){
            TimelineUpdateDispatcher.trackConfig?.findFirstMainTrack()?.run {

                wrapper.text = skyTrackName
                wrapper.systemFontDir = skyEffectName
            }
        }
    }


    private fun addToTrack(wrapper: EffectWrapper?) {


        val trackList = TimelineUpdateDispatcher.trackConfig?.tracks?.filter {
            // A null wrapper matches no track, so undo with no before wrapper attaches nothing.
            wrapper != null && it.skyTrackName == wrapper.text
        }

        if(trackList?.isNotEmpty() == true) {
            trackList[0]?.effectWrapper = wrapper
        }
    }


    override fun undo() {
        bindToCurrentTrack(before)
        tracker.applyEffectParams(before)
        addToTrack(before)
        notifyDataTarget = {
            TimelineUpdateDispatcher.dispatchUpdate(
                UpdateDesc(
                    UpdateType.TransformUnDo,
                    TimelineUpdateDispatcher.trackConfig,
                    findTrackInfo(before)
                )
            )
        }
    }


    override fun execute() {
        bindToCurrentTrack(after)
        tracker.applyEffectParams(after)
        addToTrack(after)
        notifyDataTarget = {
            TimelineUpdateDispatcher.dispatchUpdate(
                UpdateDesc(
                    UpdateType.TransformDo,
                    TimelineUpdateDispatcher.trackConfig,
                    findTrackInfo(after)
                )
            )
        }
    }



}
