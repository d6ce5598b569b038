/*
 * Sets a portrait image as the user image in the first main track's effect JSON, reloads that
 * effect and applies a FilterCmd for trackInfo. The first execute reads the JSON, keeps the
 * original string, sets the user image and caches the result. A redo writes the cached string
 * back. Undo restores the original string, reloads the effect and undoes the same FilterCmd.
 * notifyData dispatches whichever update execute or undo last set.
 */
package com.dralavo.davinci.editor.cmd

import android.text.TextUtils
import app.json2.JsonFiles
import com.dralavo.davinci.editor.pojo.track.TrackInfo
import com.dralavo.davinci.editor.timeline.TimelineSession
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.editor.timeline.UpdateDesc
import com.dralavo.davinci.editor.timeline.UpdateType
import com.dralavo.davinci.editor.util.EmbedEffectUtils
import com.yy.skymedia.SkyEffect
import command.Command
import tv.athena.klog.api.KLog

internal class SerEmbedFilterCmd(
    private val portraitImgRelativePath: String,
    private val trackInfo: TrackInfo
) : Command {

    /**
     * Created on the first applyFilter and reused, so undo reverses the same instance that execute
     * ran.
     */
    private var filterCmd: FilterCmd? = null

    private var notifyAction: () -> Unit = {}

    /**
     * Filled by writeEffectJson; while empty, undo restores nothing and does not undo the filter.
     */
    private var originalEffectJson = ""

    private var effectJson = ""

    override fun notifyData() {
        notifyAction()
    }

    override fun undo() {
        val embedAbsPath = TimelineUpdateDispatcher.trackConfig
            ?.findFirstMainTrack()?.buildEffectPath()

        // The effect path and a saved original are both required before restoring the JSON and
        // undoing the filter.
        if (embedAbsPath != null && !TextUtils.isEmpty(originalEffectJson)) {
            try {
                JsonFiles.writeJsonString(originalEffectJson, embedAbsPath)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            findCurrentEffect()?.reload()
            filterCmd?.undo()
        }
        // Set even when nothing was restored, so EffectAddUnDo is still dispatched.
        notifyAction = {
            TimelineUpdateDispatcher.dispatchUpdate(
                UpdateDesc(
                    UpdateType.EffectAddUnDo,
                    TimelineUpdateDispatcher.trackConfig,
                    null
                )
            )
        }
    }

    private fun applyFilter() {
        if (filterCmd == null) {
            filterCmd = FilterCmd(trackInfo)
        }
        filterCmd?.execute()
    }

    private fun findCurrentEffect(): SkyEffect? {
        val skeffName = TimelineUpdateDispatcher.trackConfig
            ?.findFirstMainTrack()?.skyEffectName ?: return null

        return TimelineSession.timeline?.findEffectByName(skeffName)
    }

    private fun writeEffectJson() {
        val embedAbsPath = TimelineUpdateDispatcher.trackConfig
            ?.findFirstMainTrack()?.buildEffectPath() ?: ""
        if (TextUtils.isEmpty(embedAbsPath)) {
            KLog.e(TAG, "embedAbsPath null")
            return
        }
        val json = JsonFiles.readJsonFile(embedAbsPath)
        // Captured before setUserImage changes the JSON.
        originalEffectJson = json.toString()
        EmbedEffectUtils.setUserImage(json, portraitImgRelativePath)

        // Cached before the file write, so a later execute takes the redo path even if this write
        // throws.
        effectJson = json.toString()
        JsonFiles.writeJsonFile(json, embedAbsPath)
    }

    override fun execute() {

        // Redo path; the `!!` throws if no main track exists when it runs.
        if (!TextUtils.isEmpty(effectJson)) {
            JsonFiles.writeJsonString(
                effectJson,
                TimelineUpdateDispatcher.trackConfig
                    ?.findFirstMainTrack()?.buildEffectPath()!!
            )
        } else {
            // update Effect json
            writeEffectJson()
        }

        // reset user image filter
        findCurrentEffect()?.reload()

        // setFilter
        applyFilter()

        notifyAction = {
            TimelineUpdateDispatcher.dispatchUpdate(
                UpdateDesc(
                    UpdateType.EffectAddDo,
                    TimelineUpdateDispatcher.trackConfig,
                    null
                )
            )
        }
    }

    companion object {
        /**
         * Same tag string as SerEmbedEffectCmd, so this class's logs appear under that name.
         */
        private const val TAG = "SerEmbedEffectCmd"
    }
}
