/*
 * Swaps a new portrait into the first main track of the shared timeline config, embeds it in that
 * track's effect JSON and reloads the matching timeline effect, with undo. execute first runs
 * backupPortrait, which backs up or restores the current portrait. On the first run it then merges
 * the effect JSON, rewrites the embed JSON and caches the resulting effect JSON in bgEffectJson;
 * on later runs it writes that cached string straight back. undo writes back the effect JSON read
 * on the first run and copies the old portrait and mask into place. Neither method dispatches a
 * timeline update itself; each stores a notifyAction that notifyData runs.
 */
package com.dralavo.davinci.editor.cmd

import android.text.TextUtils
import command.Command
import com.dralavo.commonutil.util.FileUtil
import com.dralavo.davinci.DavinciStep
import com.dralavo.davinci.editor.pojo.track.TrackInfo
import com.dralavo.davinci.editor.timeline.TimelineSession
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.editor.timeline.addFaceFrameData
import com.dralavo.davinci.editor.timeline.UpdateDesc
import com.dralavo.davinci.editor.timeline.UpdateType
import com.dralavo.davinci.editor.util.EmbedEffectUtils
import com.dralavo.davinci.editor.util.mergeEffectJson
import com.dralavo.davinci.editor.util.updateRenderFile
import com.dralavo.davinci.editor.util.updateSegmentMaskFile
import com.yy.skymedia.SkyEffect
import app.json2.JsonFiles
import org.json.JSONObject
import tv.athena.klog.api.KLog
import java.io.File

/**
 * Replaces the portrait of the first main track and embeds it into the track's effect, with undo support.
 */
class ReplaceAndEmbedEffectCmd(
    val embedRelativeDir: String,
    val oldPortraitAbsPath: String,
    val portraitAbsPath: String,
    val embedUserImgRelativePath: String,
    val embedFileName: String?,
    val applyToTimeline: Boolean,
    val isBackground: Boolean,
    val embedMaskPath: String?,
    val maskInverted: Boolean?,
    val callback: DavinciStep?
) : Command {

    companion object {
        private const val TAG = "ReplaceAndEmbedEffectCmd"
    }

    /**
     * Holds the effect file as read on the first execute; undo writes it back to the same path.
     */
    private var effectJson: JSONObject? = null
    /**
     * Stays null until the first backupPortrait call; once set, later calls restore from it
     * instead of backing up again.
     */
    private var backupPortraitPath: String? = null
    /**
     * Set only if a mask file existed at the first backup, otherwise mask restore is skipped.
     */
    private var backupMaskPath: String? = null
    /**
     * Empty until writeBgEffectJson finishes; a non-empty value sends execute down the redo path
     * that writes this string as is.
     */
    private var bgEffectJson: String = ""
    /**
     * A no-op until execute or undo replaces it, so notifyData before either does nothing.
     */
    private var notifyAction: () -> Unit = {}
    override fun notifyData() = notifyAction()
    override fun undo() {
        val trackInfo = TimelineUpdateDispatcher.trackConfig?.findFirstMainTrack() ?: return

        // The JSON write and the file copies sit in separate try blocks so a failed JSON write
        // still lets the portrait and mask be restored.
        try {
            // Null if execute never read the effect file, and then the effect JSON is left
            // untouched.
            effectJson?.apply {
                JsonFiles.writeJsonFile(this, trackInfo.buildEffectPath())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            FileUtil.copyFile(File(oldPortraitAbsPath), File(trackInfo.buildResPath()))
            // resPath is appended right after embedRelativeDir with no separator: trackDir /t,
            // embedRelativeDir embed and resPath /p.png give /t/embed/p.png.
            val embedPortraitAbsPath =
                trackInfo.trackDir + "/" + embedRelativeDir + trackInfo.resPath
            val embedPortraitFile = File(embedPortraitAbsPath)

            FileUtil.copyFile(File(oldPortraitAbsPath), embedPortraitFile)
            embedMaskPath?.apply {
                val embedMaskFile = File(this)
                if (embedMaskFile.exists()) {
                    // The mask name comes from the portrait name, so p.png gives p_mask.png; it is
                    // copied into both the embed dir and the track dir.
                    val maskFileName = "${embedPortraitFile.nameWithoutExtension}_mask.png"
                    FileUtil.copyFile(
                        embedMaskFile,
                        File(trackInfo.trackDir + "/" + embedRelativeDir + "/" + maskFileName)
                    )
                    FileUtil.copyFile(
                        embedMaskFile,
                        File(trackInfo.trackDir + "/" + maskFileName)
                    )
                }
            }

            KLog.d(
                TAG,
                "undo " + "portraitAbsPath ${trackInfo.resPath}\n" +
                        "embedPortraitAbsPath $embedPortraitAbsPath\n" +
                        "embedMaskPath $embedMaskPath"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The effect is looked up again by name after the files change, then reloaded.
        val skyEffect = findTimelineEffect()
        skyEffect?.reload()
        // Pairs with the onEnter call that execute makes on its redo path.
        callback?.onExit()
        notifyAction = {
            TimelineUpdateDispatcher.dispatchUpdate(
                UpdateDesc(UpdateType.EffectAddUnDo, TimelineUpdateDispatcher.trackConfig, null)
            )
        }
    }

    /**
     * Does nothing unless applyToTimeline is set; the track's uiInfo may be null when it has no
     * effectWrapper.
     */
    private fun applyEffectToTrack(effect: SkyEffect?) {
        if (applyToTimeline) {
            TimelineUpdateDispatcher.trackConfig?.findFirstMainTrack()?.apply {
                addFaceFrameData(effectWrapper?.uiInfo, this, effect)
            }
        }
    }

    /**
     * Lazy, so the timestamped name is fixed on first use and every later execute of this instance
     * reuses the same file name.
     */
    private val currentPortraitAlphaName by lazy {
        "rae_curr_" + System.currentTimeMillis() + ".png"
    }

    private val segmentPortraitMaskAlphaName by lazy {
        "seg_replace_embed_" + System.currentTimeMillis() + ".png"
    }

    /**
     * On first run backs up the current portrait and mask; on later runs restores them from the backup.
     */
    private fun backupPortrait() {
        val track = TimelineUpdateDispatcher.trackConfig?.findFirstMainTrack()
        track?.let {
            val embedPortraitPath =
                track.trackDir + "/" + embedRelativeDir + track.resPath
            val embedPortraitFile = File(embedPortraitPath)
            val backupMaskFileName = embedPortraitFile.nameWithoutExtension + "_mask.png"
            val backupMaskFile =
                File(track.trackDir + "/" + embedRelativeDir + "/" + backupMaskFileName)
            // First run: copy the current portrait, and the mask if present, to timestamped backup
            // files.
            if (backupPortraitPath == null) {
                KLog.d(
                    TAG,
                    "execute " + "resPath ${track.resPath}\n" +
                            "backupCurrPortraitPath ${backupPortraitPath}\n" +
                            "currPortraitAbsPath ${track.buildResPath()}\n" +
                            "currMaskPath $backupMaskFileName"
                )
                backupPortraitPath =
                    track.trackDir + File.separator + "backup_curr_rae_${System.currentTimeMillis()}.png"
                val backupPortraitFile = File(backupPortraitPath!!)
                FileUtil.copyFile(File(track.buildResPath()), backupPortraitFile)
                // If no mask exists now, backupMaskPath stays null and later restores leave the
                // mask alone.
                if (backupMaskFile.exists()) {
                    backupMaskPath =
                        track.trackDir + "/" + embedRelativeDir + "/backup_curr_rae_${System.currentTimeMillis()}_mask.png"
                    FileUtil.copyFile(backupMaskFile, File(backupMaskPath!!))
                }
            } else {
                // Later runs copy the backup over both the resource path and the embed path, so
                // each redo starts from the portrait as it was before the first run.
                val backupPortraitFile = File(backupPortraitPath!!)
                FileUtil.copyFile(backupPortraitFile, File(track.buildResPath()))
                FileUtil.copyFile(
                    backupPortraitFile,
                    File(track.trackDir + "/" + embedRelativeDir + track.resPath)
                )
                if (backupMaskFile.exists() && backupMaskPath != null) {
                    FileUtil.copyFile(File(backupMaskPath!!), backupMaskFile)
                }
            }
        }
    }

    private fun findTimelineEffect(): SkyEffect? {
        val effectName = TimelineUpdateDispatcher.trackConfig?.findFirstMainTrack()?.skyEffectName
        // Returns null when there is no main track, no effect name or no timeline.
        return effectName?.let {
            TimelineSession.timeline?.findEffectByName(it)
        }
    }

    override fun execute() {
        // With no main track, the method returns before notifyAction is replaced.
        val trackInfo = TimelineUpdateDispatcher.trackConfig?.findFirstMainTrack() ?: return
        val effectJsonPath: String = trackInfo.buildEffectPath()
        try {
            // Runs before any effect file is written.
            backupPortrait()
            // Redo path: bgEffectJson was filled by a previous first run, so merging is skipped.
            if (!TextUtils.isEmpty(bgEffectJson)) {
                JsonFiles.writeJsonString(bgEffectJson, effectJsonPath)
                callback?.onEnter()
            } else {
                effectJson = JsonFiles.readJsonFile(effectJsonPath)
                effectJson?.apply {
                    mergeEffectJson(trackInfo, this)
                    // Renders the new portrait into the track dir under the lazily fixed alpha
                    // name.
                    updateRenderFile(
                        trackInfo,
                        portraitAbsPath,
                        trackInfo.trackDir + "/" + currentPortraitAlphaName,
                        currentPortraitAlphaName
                    )
                    // The embed JSON is written before the effect file is read again in
                    // writeBgEffectJson.
                    writeEmbedJson()
                    writeBgEffectJson(trackInfo, effectJsonPath)
                }
            }
            val skyEffect = findTimelineEffect()
            applyEffectToTrack(skyEffect)
            skyEffect?.reload()
            KLog.d(TAG, "execute reload effect")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        notifyAction = {
            TimelineUpdateDispatcher.dispatchUpdate(
                UpdateDesc(UpdateType.PortraitReplace, TimelineUpdateDispatcher.trackConfig, null)
            )
        }
    }

    private fun writeBgEffectJson(trackInfo: TrackInfo, effectJsonPath: String) {
        // Reads the effect file from disk again instead of reusing effectJson.
        val json = JsonFiles.readJsonFile(effectJsonPath)
        // embedFileName must be non-null; a null throws here, execute's catch ends the run, and
        // bgEffectJson stays empty.
        EmbedEffectUtils.addEmbedResource(json, embedFileName!!, isBackground)
        // Skipped when maskInverted is null; otherwise the segment mode becomes 1 for inverted and
        // 0 for not inverted.
        maskInverted?.apply {
            EmbedEffectUtils.setSegmentMode(json, if (this) 1 else 0)
            updateSegmentMaskFile(
                trackInfo,
                json,
                embedRelativeDir + File.separator + "a_mask.png",
                segmentPortraitMaskAlphaName
            )
        }
        // Cached before the write so a redo can restore this exact content without merging again.
        bgEffectJson = json.toString()
        JsonFiles.writeJsonFile(json, effectJsonPath)
    }

    private fun writeEmbedJson() {
        // The embed JSON is expected at the track dir joined with embedFileName.
        val embedJsonPath = StringBuilder()
            .append(TimelineUpdateDispatcher.trackConfig?.findFirstMainTrack()?.trackDir)
            .append(File.separator)
            .append(embedFileName)
            .toString()
        val json = JsonFiles.readJsonFile(embedJsonPath)
        EmbedEffectUtils.setUserImage(json, embedUserImgRelativePath)
        JsonFiles.writeJsonFile(json, embedJsonPath)
    }
}
