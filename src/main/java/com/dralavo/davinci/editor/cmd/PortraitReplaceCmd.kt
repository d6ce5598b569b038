/*
 * Replaces the cut-out image of the first main track and keeps copies so the change can be undone
 * and redone. The first execute copies the current cut-out to a timestamped backup and keeps the
 * effect JSON read before merging. It then merges, updates the render file and saves the resulting
 * JSON text. Later executes replay from these copies and call listener.onEnter. undo copies the
 * old cut-out over the resource file, writes the kept JSON back and calls listener.onExit. Both
 * refresh the background track and leave a PortraitReplace update for notifyData.
 */
package com.dralavo.davinci.editor.cmd

import android.text.TextUtils
import app.json2.JsonFiles
import com.dralavo.commonutil.util.FileUtil
import com.dralavo.davinci.DavinciStep
import com.dralavo.davinci.editor.timeline.TimelineSession
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.editor.timeline.TrackFactory
import com.dralavo.davinci.editor.timeline.UpdateDesc
import com.dralavo.davinci.editor.timeline.UpdateType
import com.dralavo.davinci.editor.util.mergeEffectJson
import com.dralavo.davinci.editor.util.updateRenderFile
import com.yy.skymedia.SkyEffect
import java.io.File
import command.Command
import org.json.JSONObject
import tv.athena.klog.api.KLog

/**
 * 执行替换Portrait命令
 */
class PortraitReplaceCmd(
        private val currPortraitAbsPath: String,
        private val oldPortraitAbsPath: String,
        private val listener: DavinciStep? = null) : Command {

    /**
     * Copy of the cut-out taken on first execute; if it is set while backupJsonString is still
     * empty, later executes skip both branches of the try block.
     */
    private var backupCurrPortraitAbsPath: String? = null
    /**
     * Effect JSON object read on first execute before mergeEffectJson is called; undo writes it
     * back.
     */
    private var backupJson: JSONObject? = null
    /**
     * Lazy, so a name such as pr_curr_<millis>.png is fixed at first use and reused on every later
     * execute.
     */
    private val currentPortraitAlphaName by lazy {
        val currentTime = System.currentTimeMillis()
        "pr_curr_$currentTime.png"
    }
    /**
     * Merged JSON text from the first pass; empty means that pass has not finished.
     */
    private var backupJsonString: String = ""


    private var notifyDataTarget: () -> Unit = {

    }

    override fun notifyData() {
        notifyDataTarget.invoke()
    }

    override fun undo() {
        val currTrackInfo = TimelineUpdateDispatcher.trackConfig?.findFirstMainTrack()
        if (currTrackInfo != null) {
            try {
                val from = File(oldPortraitAbsPath)
                val to = File(currTrackInfo.buildResPath())
                FileUtil.copyFile(from, to)

                KLog.d("PortraitReplaceCmd", "undo portraitAbsPath ${currTrackInfo.buildResPath()}")

                backupJson?.run {
                    JsonFiles.writeJsonFile(this, currTrackInfo.buildEffectPath())
                }
            } catch (e: Exception) {
                // Failures are only printed; the background track update and reload below still
                // run.
                e.printStackTrace()
            }


            TrackFactory.instance.updateBgTrack(currTrackInfo)

            // Reloaded after the resource and JSON are restored so the effect picks up the old
            // cut-out.
            findCurrentEffect()?.reload()
            listener?.onExit()
            notifyDataTarget = {
                val updateDesc = UpdateDesc(UpdateType.PortraitReplace, TimelineUpdateDispatcher.trackConfig, TimelineUpdateDispatcher.trackConfig?.findFirstMainTrack())
                TimelineUpdateDispatcher.dispatchUpdate(updateDesc)
            }
        }
    }

    private fun findCurrentEffect(): SkyEffect? {
        return TimelineUpdateDispatcher.trackConfig?.findFirstMainTrack()?.skyEffectName?.let {
            TimelineSession.timeline?.findEffectByName(it)
        }
    }

    override fun execute() {
        val currTrackInfo = TimelineUpdateDispatcher.trackConfig?.findFirstMainTrack()
        if (currTrackInfo != null) {
            try {
                KLog.d("PortraitReplaceCmd", "execute ${"resPath ${currTrackInfo.resPath}\n"}" +
                        "backupCurrPortraitAbsPath $backupCurrPortraitAbsPath\n" +
                        "currPortraitAbsPath ${currPortraitAbsPath}\n" +
                        "resAbsPath ${currTrackInfo.buildResPath()}")
                //说明是撤销状态
                if (!TextUtils.isEmpty(backupJsonString)) {
                    // Redo restores the merged cut-out from the backup copy and rewrites the saved
                    // merged JSON without merging again.
                    FileUtil.copyFile(File(backupCurrPortraitAbsPath), File(currPortraitAbsPath))
                    JsonFiles.writeJsonString(backupJsonString, currTrackInfo.buildEffectPath())
                    listener?.onEnter()
                } else if (backupCurrPortraitAbsPath == null) {
                    //缓存一份当前抠图 方便undo操作
                    backupCurrPortraitAbsPath = "${currTrackInfo.trackDir}${File.separator}backup_curr_pr_${System.currentTimeMillis()}.png"
                    FileUtil.copyFile(File(currPortraitAbsPath), File(backupCurrPortraitAbsPath))

                    //----------------首次执行替换命令需要额外处理mergeEffectJson和修改资源名称
                    val effectJson = JsonFiles.readJsonFile(currTrackInfo.buildEffectPath())
                    backupJson = effectJson
                    mergeEffectJson(currTrackInfo, effectJson)
                    updateRenderFile(currTrackInfo, currPortraitAbsPath,
                            "${currTrackInfo.trackDir}/$currentPortraitAlphaName", currentPortraitAlphaName)
                    // Read back after the merge and render update so a later redo can write
                    // exactly this JSON text.
                    backupJsonString = JsonFiles.readJsonFile(currTrackInfo.buildEffectPath()).toString()
                }
            } catch (e: Exception) {
                // Errors are only logged; the background track is still updated.
                KLog.w("PortraitReplaceCmd", "backupCurrPortraitAbsPath exception ${e.message}")
            }

            TrackFactory.instance.updateBgTrack(currTrackInfo)

            notifyDataTarget = {
                val updateDesc = UpdateDesc(UpdateType.PortraitReplace, TimelineUpdateDispatcher.trackConfig, currTrackInfo)
                TimelineUpdateDispatcher.dispatchUpdate(updateDesc)
            }
        }
    }
}
