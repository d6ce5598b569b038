/*
 * Applies a chosen effect material to the editor. Materials tagged "filter" are parsed into a
 * FilterCmd and executed at once. Every other material is embedded: the main track's directory and
 * embed path are resolved, then the image component is configured with a handler, resource path,
 * EffectHandleListener and input bean, and importImage starts the work whose result arrives at
 * that listener. With no fragment no job is launched, and with no parser nothing is applied and
 * the callback is not called.
 */
package com.dralavo.davinci.editor.effect

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.ai.material.videoeditor3.ui.component.InputImageComponent
import com.ai.material.videoeditor3.ui.component.InputImageHandler
import com.dralavo.davinci.editor.EditActViewModel
import com.dralavo.davinci.editor.cmd.FilterCmd
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.editor.util.EffectParser
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.File
import command.CommandManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EffectLocalProcessor {

    var fragment: Fragment? = null
    var parser: EffectParser? = null
    var imageComponent: InputImageComponent? = null
    var editViewModel: EditActViewModel? = null

    /**
     * Set from outside to stop an embed in progress; EffectHandleListener reads it on each
     * isCanceled poll.
     */
    var cancelled = false

    fun process(
        materialItem: MaterialItem,
        inputBean: InputBean,
        callback: EffectCallback?
    ) {
        // Reset on every call so a cancel left over from a previous run does not stop this one.
        cancelled = false
        val effectTag = materialItem.extra?.effectTag
        // A null tag, or any tag other than "filter", takes the embed path.
        if (effectTag == "filter") {
            fragment?.lifecycleScope?.launch(Dispatchers.IO) {
                val filterInfo = parser?.parseFromMaterial(materialItem)
                // When parsing yields null the job ends without calling the callback.
                if (filterInfo != null) {
                    val filterCmd = FilterCmd(filterInfo)
                    CommandManager.execute(filterCmd)
                    callback?.onComplete()
                }
            }
        } else {
            fragment?.lifecycleScope?.launch(Dispatchers.IO) {
                val info = TimelineUpdateDispatcher.trackConfig?.findFirstMainTrack()
                // Without a main track with a trackDir, the job ends without calling the callback.
                val trackDir = info?.trackDir ?: return@launch
                val embedPath =
                    parser?.getEmbedEffectRelativePath(trackDir, materialItem)
                // A null or empty embed path also ends the job without calling the callback.
                if (!embedPath.isNullOrEmpty()) {
                    val embedDir = EffectParser.embedDirName(materialItem)
                    materialItem.currEffectDir = embedDir
                    // Same directory the listener copies into, because embedDir is passed to it as
                    // its effect directory.
                    val resDirPath = info?.trackDir + File.separator + embedDir
                    val inputHandler = InputImageHandler(
                        fragment?.requireActivity()!!,
                        resDirPath
                    )
                    // 准备抠图素材
                    val inputResPath = info?.buildResPath()
                    inputBean.filePath = info?.resPath
                    // With no image component nothing is imported and the callback is never
                    // called.
                    imageComponent?.apply {
                        // The component's work is tied to the fragment's lifecycleScope.
                        setScope(this@EffectLocalProcessor.fragment?.lifecycleScope!!)
                        setInputHandler(inputHandler)
                        setInputResourcePath(resDirPath)
                        setOnHandleListener(EffectHandleListener(
                            this@EffectLocalProcessor,
                            callback,
                            info,
                            embedDir,
                            embedPath,
                            materialItem,
                            inputBean
                        ))
                        // Listener, handler and bean are all set before importImage so the import
                        // finds them in place.
                        setInputBean(inputBean)
                        importImage(inputResPath)
                    }
                }
            }
        }
    }

    companion object {
    }
}
