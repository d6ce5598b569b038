/*
 * Applies an embed setup to the first main track's effect JSON and reloads the matching SkyEffect,
 * and undo writes a cached JSON model back over that file. On the first execute it reads the
 * effect file and keeps that model object for undo. It then merges it, writes the user image into
 * the embed JSON file, applies the embed resource and optional segment mask, and caches the
 * resulting effect JSON string. Any later execute only writes that cached string back. Both
 * execute and undo reload the effect and replace notifyDataTarget, so notifyData sends the update
 * for whichever ran last.
 */
package com.dralavo.davinci.editor.cmd

import android.text.TextUtils
import com.dralavo.davinci.editor.pojo.track.TrackInfo
import com.dralavo.davinci.editor.timeline.TimelineSession
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.editor.timeline.applyFaceFrameData
import com.dralavo.davinci.editor.timeline.UpdateDesc
import com.dralavo.davinci.editor.timeline.UpdateType
import com.dralavo.davinci.editor.util.EmbedEffectUtils
import com.dralavo.davinci.editor.util.mergeEffectJson
import com.dralavo.davinci.editor.util.updateRenderFile
import com.dralavo.davinci.editor.util.updateSegmentMaskFile
import com.yy.skymedia.SkyEffect
import java.io.File
import command.Command
import app.json2.JsonFiles.readJsonFile as getJSONObjectFromFile
import app.json2.JsonFiles.writeJsonFile
import app.json2.JsonFiles.writeJsonString
import org.json.JSONObject
import tv.athena.klog.api.KLog

/**
 * When invertMask is null, segment mode and mask setup are skipped. true and false map to segment
 * modes 1 and 0. embedFileName must be non-null by the time applyEmbedInfo runs.
 */
class EmbedEffectCmd(
    private val embedDir: String,
    private val embedUserImgRelativePath: String,
    private val embedFileName: String?,
    private val faceFrameEnabled: Boolean,  // 是否加载人脸帧数据
    private val useSegment: Boolean,
    private val invertMask: Boolean?
) : Command {

    companion object {
        private const val TAG = "EmbedEffectCmd"
    }

    // 缓存当前编辑的effect
    private var embedJson: JSONObject? = null

    /**
     * Stays empty until applyEmbedInfo finishes once. After that, execute writes this string
     * directly instead of rebuilding the effect, so a redo reuses the same file names.
     */
    private var lastEffectJson = ""

    // 1. 当前执行操作相关的回调
    private var notifyDataTarget: () -> Unit = {}

    // 生成放在track 目录下
    private val currentPortraitAlphaName by lazy { "curr_${System.currentTimeMillis()}.png" }

    /**
     * Lazy, so the timestamp is fixed at first use and every later access in this instance gets
     * the same name.
     */
    private val segmentPortraitMaskAlphaName by lazy { "seg_embed_${System.currentTimeMillis()}.png" } // 分割蒙版名称

    override fun notifyData() {
        notifyDataTarget()
    }

    /**
     * If execute never reached the read, embedJson is null and nothing is written, but the effect
     * is still reloaded and the undo notification is still set.
     */
    override fun undo() {
        try {
            //获取当前Track
            val track = TimelineUpdateDispatcher.trackConfig?.findFirstMainTrack()
                ?: return // 无效
            embedJson?.also {
                // 1. 先写入当前的 效果json文件
                writeJsonFile(it, track.buildEffectPath())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        findCurrentEffect()?.reload()

        // 2. 当前操作的回调
        notifyDataTarget = {
            TimelineUpdateDispatcher.dispatchUpdate(
                UpdateDesc(
                    UpdateType.EffectAddUnDo, trackConfig = TimelineUpdateDispatcher.trackConfig,
                    targetTrackInfo = null
                )
            )
        }
    }

    /**
     * Returns null when there is no track config, no main track, or no effect name.
     */
    private fun findCurrentEffect(): SkyEffect? {   // 根据track身份寻找对应的effect
        val skyEffectName = TimelineUpdateDispatcher.trackConfig?.findFirstMainTrack()?.skyEffectName
            ?: return null
        return skyEffectName?.let {
            TimelineSession.timeline?.findEffectByName(it)
        }
    }

    /**
     * Does nothing unless faceFrameEnabled is set. It reads the effect JSON from disk again, so it
     * sees what execute just wrote. For example, trackDir "/t" and render file "r.dat" give
     * "/t/r.dat". Failures from applyFaceFrameData are logged and not rethrown.
     */
    private fun addFaceFrameData(skyEffect: SkyEffect?, effectPath: String) {
        if (faceFrameEnabled) {
            val track = TimelineUpdateDispatcher.trackConfig?.findFirstMainTrack()
            if (track != null) {
                val effectJson = getJSONObjectFromFile(effectPath)
                val faceFilePath = "${track.trackDir}${File.separator}${EmbedEffectUtils.getRenderFile(effectJson)}"
                KLog.d(TAG, "addFaceFrameDataToFilter faceFilePath $faceFilePath")
                try {
                    applyFaceFrameData(skyEffect, listOf(faceFilePath))
                } catch (e: Exception) {
                    KLog.d(TAG, "addFaceFrameDataToFilter exception ${e.message}")
                }

            }
        }
    }

    override fun execute() {
        val config = TimelineUpdateDispatcher.trackConfig
        val track = config?.findFirstMainTrack()
            ?: return
        val effectPath = track.buildEffectPath()
        try {
            if (!TextUtils.isEmpty(lastEffectJson)) { // 再次执行时直接写回上次生成的效果json
                writeJsonString(lastEffectJson, effectPath)
                // 注意：这里是写效果json文件
            } else {
                // 从effectPath中读取model json
                val model = getJSONObjectFromFile(effectPath)
                // embedJson holds the same object that is passed to mergeEffectJson next, so undo
                // writes whatever state that object ends in.
                embedJson = model

                mergeEffectJson(track, model)

                saveEmbedUserImage()

                // Reads the effect file again instead of using model, and must run after
                // saveEmbedUserImage.
                applyEmbedInfo(track, effectPath)
            }

            val skyEffect = findCurrentEffect()
            // Face frame data is attached before reload, so the reloaded effect uses it.
            addFaceFrameData(skyEffect, effectPath)
            skyEffect?.reload()

        } catch (e: Exception) {
            // Exceptions are only printed, so the EffectAddDo notification below is still set
            // after a failed write.
            e.printStackTrace()
        }
        // 2. 当前操作的回调
        notifyDataTarget = {
            TimelineUpdateDispatcher.dispatchUpdate(
                UpdateDesc(
                    UpdateType.EffectAddDo, trackConfig = TimelineUpdateDispatcher.trackConfig,
                    targetTrackInfo = null
                )
            )
        }
    }

    /**
     * With invertMask true, segment mode 1 is set; with false, mode 0. In both cases the mask
     * comes from embedDir/a_mask.png.
     */
    private fun applyEmbedInfo(track: TrackInfo, effectPath: String) {
        val model = getJSONObjectFromFile(effectPath)

        EmbedEffectUtils.addEmbedResource(model, embedFileName!!, useSegment)
        invertMask?.also { // 人像分割模式。
            EmbedEffectUtils.setSegmentMode(model, if (it) 1 else 0)
            updateSegmentMaskFile(track, model, "$embedDir${File.separator}a_mask.png", segmentPortraitMaskAlphaName)
        }

        writeJsonFile(model, effectPath)
        updateRenderFile(track, track.buildResPath(), "${track.trackDir}/$currentPortraitAlphaName", currentPortraitAlphaName)
        // Reread from disk after all writes, so a redo replays exactly the stored content.
        lastEffectJson = getJSONObjectFromFile(effectPath).toString()
    }

    /**
     * Rewrites the embed JSON file in the main track directory, setting its user image to
     * embedUserImgRelativePath.
     */
    private fun saveEmbedUserImage() {
        val currentTrack = TimelineUpdateDispatcher.trackConfig?.findFirstMainTrack()
        val path = "${currentTrack?.trackDir}${File.separator}$embedFileName"
        val embedjson = getJSONObjectFromFile(path)    // 将这个json读进来
        EmbedEffectUtils.setUserImage(embedjson, embedUserImgRelativePath)
        writeJsonFile(embedjson, path)
    }
}
