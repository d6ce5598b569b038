/*
 * Reacts to the outcome of an image input component run on the main track's resource. On success
 * it copies that resource, plus a matching "_mask.png" when one exists, into the effect directory
 * under the track directory. It then runs an EmbedEffectCmd through CommandManager, records the
 * material as the current effect item and reports completion. On error it reports onCancel
 * instead. Cancellation is polled from the owning EffectLocalProcessor, which builds one listener
 * per embed request with the track info, effect directory name and embed path it resolved.
 */
package com.dralavo.davinci.editor.effect

import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.ai.material.videoeditor3.ui.component.BaseInputComponent
import com.ai.material.videoeditor3.ui.component.BaseInputHandler
import com.ai.material.videoeditor3.ui.component.ErrorDetail
import com.ai.material.videoeditor3.ui.component.InputListener
import com.dralavo.davinci.editor.cmd.EmbedEffectCmd
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.pojo.track.TrackInfo
import com.fenlatra.util.file.copyFile
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.File
import command.CommandManager
import tv.athena.klog.api.KLog

class EffectHandleListener(
    private val processor: EffectLocalProcessor,
    private val callback: EffectCallback?,
    private val info: TrackInfo?,
    private val effectDir: String,
    private val embedPath: String,
    private val materialItem: MaterialItem,
    private val inputBean: InputBean
) : InputListener {
    /**
     * Mirrors processor.cancelled on every isCanceled read and is reset by onFinish; nothing else
     * here reads it.
     */
    private var canceled = false
    override fun onProgress(progress: Int) {
    }

    override fun onReady(
        component: BaseInputComponent<*>,
        handler: BaseInputHandler<*>,
        modificationCollector: ModificationCollector
    ) {
        KLog.i("EffectLocalProcessor", "$component Handle Success!")
        val inputPath = info?.buildResPath()
        val name = File(inputPath).name
        // The copy keeps the resource's file name and places it under the effect directory, e.g.
        // name "photo.jpg" gives "<effectDir>/photo.jpg", so inputResPath becomes
        // "<trackDir>/<effectDir>/photo.jpg".
        val resRelPath = "${effectDir}${File.separator}$name"
        val inputResPath = info?.trackDir + File.separator + resRelPath
        // 复制ResPath
        val maskPath =
            File(inputPath).nameWithoutExtension + "_mask.png"
        val maskResPathOri =
            info?.trackDir + File.separator + maskPath
        // The mask copy is optional, while the resource copy below always runs.
        if (File(maskResPathOri).exists()) {
            val maskResPath =
                info?.trackDir + File.separator + effectDir + File.separator + maskPath
            copyFile(File(maskResPathOri), File(maskResPath))
        }
        copyFile(File(inputPath), File(inputResPath))

        // 嵌入特效
        val embedFace = materialItem.extra?.embedFace == true
        val embedWithoutMask = materialItem.extra?.embedWithoutMask == true
        val embedEffectCmd =
            EmbedEffectCmd(
                effectDir,
                name,
                embedPath,
                embedFace,
                embedWithoutMask,
                inputBean.needSegmentMask
            )
        // The embed command runs before the current effect item is recorded and before onComplete,
        // so callers see completion only after the command was issued.
        CommandManager.execute(embedEffectCmd)
        // Skipped silently when the processor has no view model attached.
        processor.editViewModel?.getMaterialValue()?.currEffectItem = materialItem
        callback?.onComplete()
    }

    override fun onFinish() {
        canceled = false
    }

    override val isCanceled: Boolean
        get() {
            // Reading the processor's flag on each poll lets a cancel set on the processor reach a
            // component already running.
            canceled = processor.cancelled
            return canceled
        }

    override fun onCancel() {
        KLog.i("EffectLocalProcessor", "OnHandleListener onCancel()")
    }

    override fun onError(
        component: BaseInputComponent<*>,
        e: VideoEditException,
        detail: ErrorDetail?
    ) {
        KLog.e("EffectLocalProcessor", "$component Handle Failed!", e)
        // A failed handle ends through onCancel, so callers never get onComplete for it.
        callback?.onCancel()
    }
}
