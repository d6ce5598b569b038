/*
 * Duplicates a text or sticker track and can remove the duplicate again. The first execute finds
 * the source by skyTrackName in TimelineUpdateDispatcher's track config and keeps a deep copy. It
 * clears the copy's names and has TrackFactory add it to the session. The copy is then added to
 * the config: text tracks are pushed and stickers are inserted. A later execute re-adds the same
 * stored copy with its names kept, and undo removes it from both the session and the config. Each
 * execute or undo queues the update that notifyData sends.
 */
package com.dralavo.davinci.editor.cmd

import com.dralavo.commonutil.util.DisplayUtils
import com.dralavo.davinci.editor.pojo.track.TrackInfo
import com.dralavo.davinci.editor.pojo.track.applyFilterTrack
import com.dralavo.davinci.editor.timeline.TimelineSession
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.editor.timeline.TrackFactory
import com.dralavo.davinci.editor.timeline.UpdateDesc
import com.dralavo.davinci.editor.timeline.UpdateType
import command.Command
import tv.athena.klog.api.KLog

class CopyCmd(
    private val trackName: String,
    private val trackType: Int
) : Command {

    /**
     * Stays null until the first execute finds a source, and being non-null afterwards marks each
     * later execute as a redo.
     */
    private var trackInfo: TrackInfo? = null
    private var notifyDataTarget: () -> Unit = {}

    override fun notifyData() {
        notifyDataTarget.invoke()
    }

    override fun undo() {
        KLog.d("CopyCmd", "undo trackName --> ${trackInfo?.skyTrackName}")

        trackInfo?.skyTrackName?.let {
            TimelineSession.removeTrackByName(it)
        }
        trackInfo?.let {
            TimelineUpdateDispatcher.trackConfig?.removeTrack(it)
        }

        notifyDataTarget = {
            TimelineUpdateDispatcher.dispatchUpdate(
                UpdateDesc(UpdateType.RemoveAdd, TimelineUpdateDispatcher.trackConfig, trackInfo)
            )
        }
    }

    private fun addEffect(newCopy: Boolean) {
        val targetTrackInfo = trackInfo ?: return
        if (newCopy) {
            // The copy drops every name taken from the source, including its textInfo trackName,
            // so the names read back after the factory call are the ones TrackFactory leaves.
            targetTrackInfo.skyTrackName = null
            targetTrackInfo.skyEffectName = null
            targetTrackInfo.skyClipName = null

            targetTrackInfo.effectWrapper?.textInfo?.trackName = null
        }

        // An offset of 8 dp, converted to pixels, is passed to the factory for both track types.
        val offset = DisplayUtils.dipToPixels(8F).toFloat()

        if (trackType == TYPE_TEXT) {
            TrackFactory.instance.addTextTrack(
                targetTrackInfo,
                targetTrackInfo.effectWrapper?.textInfo,
                offset
            )
        } else if (trackType == TYPE_STICKER) {
            TrackFactory.instance.addStickerTrack(targetTrackInfo, offset)
        }

        // The resulting track and effect names are mirrored into the wrapper and its textInfo.
        targetTrackInfo.effectWrapper?.text = targetTrackInfo.skyTrackName
        targetTrackInfo.effectWrapper?.systemFontDir = targetTrackInfo.skyEffectName
        targetTrackInfo.effectWrapper?.textInfo?.trackName = targetTrackInfo.skyTrackName

        val trackConfig = TimelineUpdateDispatcher.trackConfig

        // A type other than text or sticker adds nothing to the session or the config, yet it
        // still reports AddSticker.
        val updateType = if (trackType == TYPE_TEXT) {
            trackConfig?.pushTrack(targetTrackInfo)
            UpdateType.AddText
        } else if (trackType == TYPE_STICKER) {
            trackConfig?.insertTrack(targetTrackInfo)
            UpdateType.AddSticker
        } else {
            UpdateType.AddSticker
        }

        notifyDataTarget = {
            TimelineUpdateDispatcher.dispatchUpdate(
                UpdateDesc(updateType, trackConfig, trackInfo)
            )
        }
    }

    override fun execute() {
        if (trackInfo == null) {
            val trackConfig = TimelineUpdateDispatcher.trackConfig ?: return
            // Only the first track whose name matches is copied. If none matches, no update is
            // queued.
            val trackInfo = trackConfig.tracks.firstOrNull { trackName == it.skyTrackName }

            KLog.d("CopyCmd", "execute copy trackName=> ${trackInfo?.skyTrackName}")
            if (trackInfo != null) {
                // deepCopy keeps the source track's names intact when the copy's names are
                // cleared.
                this.trackInfo = trackInfo.deepCopy()
                addEffect(true)
            }
        } else {
            KLog.d("CopyCmd", "execute redo copy trackName=> ${trackInfo?.skyTrackName}")
            addEffect(false)
        }
        // This runs after every execute except when the track config is missing, which returns
        // earlier.
        applyFilterTrack()
    }

    companion object {
        // Track types handled by this command.
        private const val TYPE_TEXT = 2
        private const val TYPE_STICKER = 1
    }
}
