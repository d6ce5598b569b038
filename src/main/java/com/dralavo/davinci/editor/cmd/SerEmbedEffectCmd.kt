/*
 * Puts a new portrait into the embed effect of the first main track, and can undo that change. On
 * the first execute it reads and keeps the effect JSON and backs up the current portrait file. It
 * then updates the render file, the face-frame JSON and the embed settings, and caches the final
 * JSON in effectJson. A later execute (redo) just writes that cached JSON back. Both paths then
 * reapply face frame data and update the background track. Undo copies oldPortraitAbsPath back
 * over the track resource, rewrites the kept JSON and reloads the effect. execute and undo only
 * set notifyAction, so the timeline update is dispatched when notifyData runs afterwards.
 */
package com.dralavo.davinci.editor.cmd

import android.text.TextUtils
import app.json2.JsonFiles
import com.dralavo.commonutil.util.FileUtil
import com.dralavo.davinci.editor.pojo.track.TrackInfo
import com.dralavo.davinci.editor.timeline.TimelineSession
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.editor.timeline.TrackFactory
import com.dralavo.davinci.editor.timeline.applyFaceFrameData
import com.dralavo.davinci.editor.timeline.UpdateDesc
import com.dralavo.davinci.editor.timeline.UpdateType
import com.dralavo.davinci.editor.util.EmbedEffectUtils
import com.dralavo.davinci.editor.util.mergeEffectJson
import com.dralavo.davinci.editor.util.updateRenderFile
import com.dralavo.davinci.editor.util.updateSegmentMaskFile
import com.yy.skymedia.SkyEffect
import command.Command
import org.json.JSONObject
import tv.athena.klog.api.KLog
import java.io.File

/**
 * Portrait Add/Replace
 */
internal class SerEmbedEffectCmd(
    val portraitRelativePath: String,
    private val oldPortraitAbsPath: String, // res absPath
    private val embedRelativeDir: String,
    private val embedFileName: String?,
    private val addFaceFrameData: Boolean,
    private val mirrored: Boolean,
    private val segmentMask: Boolean? // support segment mask
) : Command {

    /**
     * Set by execute to dispatch EffectAddDo and by undo to dispatch EffectAddUnDo; notifyData
     * runs whichever was set last, and does nothing before either has run.
     */
    private var notifyAction: () -> Unit = {}

    /**
     * Null until the first execute sets it; once set, later runs skip both the backup copy and the
     * render file update.
     */
    private var backupCurrPortraitAbsPath: String? = null

    /**
     * Effect JSON as read before this command changed anything; undo writes it back only when it
     * is non-null.
     */
    private var originalEffectObj: JSONObject? = null

    /**
     * Lazy, so the timestamp is taken on first use and the same file name is reused for the life
     * of the command.
     */
    private val currentPortraitAlphaName by lazy {
        "see_curr_${System.currentTimeMillis()}.png"
    }

    private val segmentPortraitMaskAlphaName by lazy {
        "ser_embed_${System.currentTimeMillis()}.png"
    }

    /**
     * Empty until writeEmbedEffect finishes; once filled, execute writes this string as-is instead
     * of rebuilding the JSON, so a redo reproduces the first result.
     */
    private var effectJson: String = ""

    override fun notifyData() {
        notifyAction()
    }

    /**
     * 恢复旧次修改
     * Undo old portrait
     */
    override fun undo() {
        // With no track config or main track, the whole block is skipped, including the
        // notifyAction update.
        val trackInfo = TimelineUpdateDispatcher.trackConfig?.findFirstMainTrack()
        trackInfo?.apply {
            try {
                // The copy, the JSON restore and the reload share one try, so a failed copy also
                // skips restoring the JSON and reloading.
                FileUtil.copyFile(File(oldPortraitAbsPath), File(buildResPath()))

                KLog.d(TAG, "undo portraitAbsPath ${buildResPath()}")

                // recover Original Json
                originalEffectObj?.apply {
                    JsonFiles.writeJsonFile(this, buildEffectPath())
                }

                // reload
                findCurrentEffect()?.reload()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Assigned even when restoring failed, so the undo update is still dispatched.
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
    }

    private fun reloadFaceFrameData(trackInfo: TrackInfo) {
        val faceFilePath = trackInfo.buildEffectPath()

        try {
            // Reset FaceFrameData Effect
            addFaceFrameDataToFilter(findCurrentEffect(), faceFilePath)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun addFaceFrameDataToFilter(effect: SkyEffect?, effectPath: String) {
        // support add FaceFrameData
        if (addFaceFrameData) {
            // query track info
            val track = TimelineUpdateDispatcher.trackConfig?.findFirstMainTrack() ?: return

            // init faceFrameData Filter
            val json = JsonFiles.readJsonFile(effectPath)
            // The render file name comes from the effect JSON and is joined to the trackDir of the
            // first main track, looked up again here rather than taken from the caller.
            val faceFilePath =
                "${track.trackDir}${File.separator}${EmbedEffectUtils.getRenderFile(json)}"
            KLog.d(TAG, "addFaceFrameDataToFilter faceFilePath $faceFilePath")
            try {
                // Failures are logged and not rethrown, so execute continues to the track update.
                applyFaceFrameData(effect, arrayListOf(faceFilePath))
            } catch (e: Exception) {
                KLog.d(TAG, "addFaceFrameDataToFilter exception ${e.message}")
            }
        }
    }

    /**
     * Returns null when there is no track config, main track, skyEffectName or timeline.
     */
    private fun findCurrentEffect(): SkyEffect? {
        val skeffName = TimelineUpdateDispatcher.trackConfig
            ?.findFirstMainTrack()
            ?.skyEffectName ?: return null

        return TimelineSession.timeline?.findEffectByName(skeffName)
    }

    override fun execute() {
        TimelineUpdateDispatcher.trackConfig?.apply {
            findFirstMainTrack()?.also { track ->
                val newPath = "${track.trackDir}/$portraitRelativePath"
                // Redo path: the cached JSON is written directly, and the `!!` throws if no main
                // track exists at that moment.
                if (!TextUtils.isEmpty(effectJson)) {
                    JsonFiles.writeJsonString(
                        effectJson,
                        TimelineUpdateDispatcher.trackConfig
                            ?.findFirstMainTrack()
                            ?.buildEffectPath()!!
                    )
                } else {
                    // Read before mergeEffectJson and any file change, so undo can restore exactly
                    // this state.
                    originalEffectObj = JsonFiles.readJsonFile(track.buildEffectPath())
                    mergeEffectJson(track, originalEffectObj)
                    // Copy current Portrait PNG
                    try {
                        KLog.d(
                            TAG, "execute ${StringBuilder()
                                .append("resPath ${track.resPath}\n")
                                .append("backupCurrPortraitAbsPath $backupCurrPortraitAbsPath\n")
                                .append("resAbsPath ${track.buildResPath()}")}")
                        // Guards the backup so that the first pre-change image is the one kept,
                        // even if execute passes through here again.
                        if (backupCurrPortraitAbsPath == null) {
                            backupCurrPortraitAbsPath =
                                "${track.trackDir}${File.separator}backup_curr_see_${System.currentTimeMillis()}.png"
                            FileUtil.copyFile(
                                File(newPath),
                                File(backupCurrPortraitAbsPath)
                            )
                            // Receives the new portrait path plus the absolute path and bare name
                            // for the current-portrait alpha file.
                            updateRenderFile(
                                track,
                                newPath,
                                "${track.trackDir}/$currentPortraitAlphaName",
                                currentPortraitAlphaName
                            )
                        }
                        // 刷新指定的人脸
                        updateFaceFrameJson(track)
                        // Update Json Config
                        writeEmbedEffect(track)
                    } catch (e: Exception) {
                        // Logged only; effectJson stays empty, so the next execute takes this full
                        // branch again.
                        KLog.w(TAG, "backupCurrPortraitAbsPath exception ${e.message}")
                    }
                }

                // reset FaceFrameData
                reloadFaceFrameData(track)

                // Track Update
                TrackFactory.instance.updateBgTrack(track)

                // Assigned even if the JSON steps failed, so EffectAddDo is still dispatched.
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
        }
    }

    /**
     * Points the embed JSON's user image at the new portrait.
     */
    private fun updateFaceFrameJson(trackInfo: TrackInfo) {
        trackInfo.apply {
            // Kotlin writes a null embedFileName into this template as the text "null".
            val pathJsonFile = "${trackDir}${File.separator}$embedFileName"
            val json = JsonFiles.readJsonFile(pathJsonFile)
            // All slashes are dropped: "/portrait.png" becomes "portrait.png", and "a/b.png"
            // becomes "ab.png".
            val userImage = portraitRelativePath.replace("/", "")
            EmbedEffectUtils.setUserImage(json, userImage)
            JsonFiles.writeJsonFile(json, pathJsonFile)
        }
    }

    // Write Effect Config
    private fun writeEmbedEffect(track: TrackInfo) {
        val embedAbsPath = track.buildEffectPath()
        // Returning here leaves effectJson empty, so a redo rebuilds everything.
        if (TextUtils.isEmpty(embedAbsPath)) {
            KLog.e(TAG, "embedAbsPath null")
            return
        }
        val json = JsonFiles.readJsonFile(embedAbsPath)

        // Null leaves segment mode and mask untouched; true sets mode 1 and false sets mode 0.
        if (segmentMask != null) {
            EmbedEffectUtils.setSegmentMode(json, if (segmentMask) 1 else 0)

            // The mask source is a_mask.png inside embedRelativeDir.
            updateSegmentMaskFile(track,
                json,
                "$embedRelativeDir${File.separator}a_mask.png",
                segmentPortraitMaskAlphaName
            )
        }

        // Update Embed
        EmbedEffectUtils.addEmbedResource(json, embedFileName!!, mirrored)
        JsonFiles.writeJsonFile(json, embedAbsPath)

        // Cached only after the write succeeds, which is what switches execute to its redo path.
        effectJson = json.toString()

    }

    companion object {
        private const val TAG = "SerEmbedEffectCmd"
    }
}
