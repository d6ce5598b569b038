/*
 * Hides the cut-out of the first main track by renaming its render file, its resource file and,
 * when a material item is given, the embedded cut-out to the same path plus a backup suffix. It
 * then reloads the effect. undo renames the backups back, reloads the effect and puts the
 * constructor's effect wrapper back on the first main track. Each of execute and undo leaves a
 * closure that notifyData runs later, so notifyData must follow one of them.
 */
package com.dralavo.davinci.editor.cmd

import app.json2.JsonFiles
import com.dralavo.davinci.editor.pojo.EffectWrapper
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.timeline.TimelineSession
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.editor.timeline.UpdateDesc
import com.dralavo.davinci.editor.timeline.UpdateType
import com.dralavo.davinci.editor.util.EmbedEffectUtils
import com.yy.skymedia.SkyEffect
import java.io.File
import command.Command
import tv.athena.klog.api.KLog

class PortraitRemoveCmd(
        val effectWrapper: EffectWrapper,
        val materialItem: MaterialItem?) : Command {

    /**
     * Effect found in execute and reloaded by both execute and undo; stays null if execute found
     * no matching track.
     */
    private var effect: SkyEffect? = null
    /**
     * Appended to each hidden file's path, e.g. a.png becomes a.png.ext, which undo renames back
     * to a.png.
     */
    private val backupSuffix = ".ext"

    private var portraitPath: String? = null
    private var resPath: String? = null
    private var embedPortraitPath: String? = null

    /**
     * Deferred update set by execute or undo; a no-op until one of them runs.
     */
    private var notifyDataTarget: () -> Unit = { }

    override fun notifyData() {
        notifyDataTarget.invoke()
    }

    override fun undo() {
        val effect = this.effect
        val portraitPath = this.portraitPath
        val resPath = this.resPath
        val embedPortraitPath = this.embedPortraitPath
        // Same guard as execute, so files are renamed back only when execute had the effect and
        // render path to rename them away.
        if (effect != null && portraitPath != null) {
            var backUpDstFile: File
            backUpDstFile = File("$portraitPath$backupSuffix")
            var srcFile = File(portraitPath)
            backUpDstFile.renameTo(srcFile)

            backUpDstFile = File("$resPath$backupSuffix")
            srcFile = File(resPath.toString())
            backUpDstFile.renameTo(srcFile)

            if (embedPortraitPath != null) {
                backUpDstFile = File("$embedPortraitPath$backupSuffix")
                srcFile = File(embedPortraitPath)
                backUpDstFile.renameTo(srcFile)
            }

            effect.reload()
        }

        //--------------恢复首个主轨道的 effectWrapper
        val trackConfig = TimelineUpdateDispatcher.trackConfig
        // Runs even when the guard above was skipped, so the wrapper is put back whenever a first
        // main track exists.
        val trackInfo = trackConfig?.findFirstMainTrack()
        trackInfo?.apply {
            this.effectWrapper = this@PortraitRemoveCmd.effectWrapper
        }

        notifyDataTarget = {
            val updateDesc = UpdateDesc(UpdateType.PortraitRemoveUnDo, TimelineUpdateDispatcher.trackConfig, trackInfo)
            TimelineUpdateDispatcher.dispatchUpdate(updateDesc)
        }
    }

    override fun execute() {
        val trackConfig = TimelineUpdateDispatcher.trackConfig
        val trackInfoMain = trackConfig?.findFirstMainTrack()
        if (trackInfoMain != null && !trackInfoMain.skyTrackName.isNullOrEmpty()) {
            // Acts only when the first main track's name equals the wrapper's text; otherwise
            // nothing is renamed and only the update closure is set.
            if (trackInfoMain.skyTrackName.equals(effectWrapper.text)) {
                val jsonObj = JsonFiles.readJsonFile(trackInfoMain.buildEffectPath())
                // Render file name comes from the track's effect JSON and is resolved inside the
                // track directory.
                portraitPath = trackInfoMain.trackDir + "${File.separator}${EmbedEffectUtils.getRenderFile(jsonObj)}"
                resPath = trackInfoMain.buildResPath()

                //存在嵌入素材时 记录其抠图路径
                if (materialItem != null) {
                    materialItem.extra?.inputBeans?.firstOrNull()?.run {
                        // Built from the track dir, a separator, then currEffectDir and the bean's
                        // filePath joined directly.
                        embedPortraitPath = "${trackInfoMain.trackDir}${File.separator}${materialItem.currEffectDir}${this.filePath}"
                    }
                    KLog.i("PortraitRemoveCmd", "embedPortraitPath $embedPortraitPath")
                }

                effect = TimelineSession.timeline?.findEffectByName(trackInfoMain.skyEffectName!!)
                val portraitPath = this.portraitPath
                val effect = this.effect
                if (effect != null && portraitPath != null) {
                    val srcFile = File(portraitPath)
                    val backUpDstFile = File("$portraitPath$backupSuffix")
                    srcFile.renameTo(backUpDstFile)

                    val srcResFile = File(resPath!!)
                    val backupResDstFile = File("$resPath$backupSuffix")
                    srcResFile.renameTo(backupResDstFile)

                    if (embedPortraitPath != null) {
                        val embedSrcFile = File(this.embedPortraitPath!!)
                        val backUpDstFileEmbed = File("${this.embedPortraitPath}$backupSuffix")
                        embedSrcFile.renameTo(backUpDstFileEmbed)
                    }

                    effect.reload()

                    // undo sets this back to the constructor's effectWrapper.
                    trackInfoMain.effectWrapper = null
                }
            }
        }

        // Set even when nothing was renamed, so notifyData still dispatches PortraitRemoveDo with
        // the first main track found, possibly null.
        notifyDataTarget = {
            val updateDesc = UpdateDesc(UpdateType.PortraitRemoveDo, TimelineUpdateDispatcher.trackConfig, trackInfoMain)
            TimelineUpdateDispatcher.dispatchUpdate(updateDesc)
        }
    }
}
