/*
 * Helpers that finish effect tracks on disk. They copy render, mask and cut-out files inside a
 * track's directory and rewrite the track's effect JSON to point at them. processEmbedMaterial
 * links the EffectParser embed flow to an image input component and copies the imported cut-out
 * and its mask into the embed folder once the component reports ready. Mask files follow one
 * naming rule: the matching image's base name plus "_mask.png". JSON edits go through
 * EmbedEffectUtils and are written back with JsonFiles, except in updateSegmentMaskFile, which
 * only changes the object it receives.
 */
package com.dralavo.davinci.editor.util

import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.json2.JsonFiles
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.ai.material.videoeditor3.ui.component.BaseInputComponent
import com.ai.material.videoeditor3.ui.component.BaseInputHandler
import com.ai.material.videoeditor3.ui.component.DefaultListener
import com.ai.material.videoeditor3.ui.component.InputImageHandler
import com.ai.material.videoeditor3.ui.component.InputImageComponent
import com.dralavo.commonutil.util.FileUtil
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.pojo.track.TrackInfo
import com.fenlatra.util.file.copyFile
import com.yy.bi.videoeditor.pojo.InputBean
import org.json.JSONObject
import tv.athena.klog.api.KLog
import java.io.File

private const val TAG = "EffectUtils"

/**
 * simple Desc: 特效相关通用工具包
 */
fun copyRenderMask(trackInfo: TrackInfo, renderFileAbsPath: String) {
    // Nothing is copied when no mask exists at the track's mask path. For example, render file
    // "/a/render.webp" gives "<trackDir>/render_mask.png".
    val renderMask = File(trackInfo.buildMaskPath())
    if (renderMask.exists()) {
        val dirName = trackInfo.trackDir
        val baseName = File(renderFileAbsPath).nameWithoutExtension
        val extension = "_mask.png"
        FileUtil.copyFile(
            renderMask,
            File(dirName, "$baseName$extension")
        )
    }
}

/**
 * 获取素材分类
 */
fun getMaterialKind(materialItem: MaterialItem): Int {
    // Checked in order: an empty zipUrl gives 1; otherwise no input beans, or a first bean without
    // aiTasks, gives 2; anything else gives 3.
    return when {
        TextUtils.isEmpty(materialItem.zipUrl) -> 1
        materialItem.extra?.inputBeans.isNullOrEmpty() || materialItem.extra?.inputBeans?.first()?.aiTasks.isNullOrEmpty() -> 2
        else -> 3
    }
}

/**
 * 处理 embed 类型素材：准备 embed 特效目录并配置图片输入组件
 */
suspend fun processEmbedMaterial(
    fragment: Fragment,
    inputComponent: InputImageComponent,
    effectParser: EffectParser,
    trackInfo: TrackInfo,
    materialItem: MaterialItem,
    inputBean: InputBean,
    callback: (maskBackupPath: String?) -> Unit
) {
    // May suspend for a download. Null covers missing sticker data, a download still running and
    // failed extraction.
    val embedEffectRelativePath =
        effectParser.getEmbedEffectRelativePath(trackInfo.trackDir!!, materialItem)

    // Returning here leaves the component untouched, and callback is never called.
    if (TextUtils.isEmpty(embedEffectRelativePath)) {
        return Unit
    }

    // This is the same folder prepareEmbedEffect extracted into, because both apply embedDirName
    // to the same material.
    val dataEmbedRealDir =
        EffectParser.embedDirName(materialItem)

    // 构建组件
    val resourceDirName = "${trackInfo.trackDir}${File.separator}${dataEmbedRealDir}"
    val handler = InputImageHandler(fragment.requireActivity(), resourceDirName)
    val cutoutResPath = trackInfo.buildResPath()

    // 刷新数据
    inputBean.filePath = trackInfo.resPath

    // Scope, handler, resource folder and listener are all configured before the bean is set and
    // the image is imported below.
    inputComponent.setScope(fragment.lifecycleScope) // 传递 scope
    inputComponent.setInputHandler(handler)
    inputComponent.setInputResourcePath(resourceDirName)    // 置放 embed 资源的路径
    inputComponent.setOnHandleListener(object : DefaultListener() {
        override fun onReady(
            component: BaseInputComponent<*>,
            inputHandler: BaseInputHandler<*>,
            modificationCollector: ModificationCollector
        ) {
            KLog.i("EffectWrapperUtils", "$component Handle Success!")

            // For example, a result at "<trackDir>/res.png" is copied to
            // "<trackDir>/embed-a1b2c3/res.png", and "res_mask.png" follows it when it exists in
            // trackDir.
            val fullResPath = trackInfo.buildResPath()

            // 拷贝抠图原文件
            val cutoutResFileName = File(fullResPath).name
            val resourcePath = "$dataEmbedRealDir${File.separator}$cutoutResFileName"
            val cutoutResDstPath =
                "${trackInfo.trackDir}${File.separator}${resourcePath}"
            copyFile(File(fullResPath), File(cutoutResDstPath))

            // 拷贝抠图mask文件
            val maskFileName =
                "${File(cutoutResFileName).nameWithoutExtension}_mask.png"
            val maskFileSrcPath =
                "${trackInfo.trackDir}${File.separator}$maskFileName"
            val maskFileDstPath =
                "${trackInfo.trackDir}${File.separator}${dataEmbedRealDir}${File.separator}$maskFileName"
            // The mask is optional; callback runs either way and receives the handler's
            // maskBackupPath.
            if (File(maskFileSrcPath).exists()) {
                copyFile(File(maskFileSrcPath), File(maskFileDstPath))
            }
            callback(handler.maskBackupPath)
        }
    })

    inputComponent.setInputBean(inputBean)
    // Imports the path computed before the listener was set; onReady recomputes it via
    // buildResPath.
    inputComponent.importImage(cutoutResPath)
}

fun mergeEffectJson(trackInfo: TrackInfo, destResRenderJson: JSONObject?) {
    // 读取 effect 配置中 embed 参数的 res
    val effectJson = JsonFiles.readJsonFile(
        trackInfo.buildEffectConfPath()
    )
    // Takes the embed parameter res from the effect config file.
    val childEmbedRes =
        EmbedEffectUtils.getEmbedParamRes(effectJson)

    // 找到之后，把它填回 destResRenderJson 里，再写回文件
    if (childEmbedRes != null && destResRenderJson != null) {
        val filePath = trackInfo.buildEffectPath()
        EmbedEffectUtils.resetEmbedParamRes(destResRenderJson, childEmbedRes)
        // Writes the merged JSON to the effect file, not back to the config file it was read from.
        JsonFiles.writeJsonFile(destResRenderJson, filePath)
    }
}

/**
 * Steps in order: copy the render file to dstPath, copy the track mask to the "_mask.png" name
 * derived from dstPath, then point the effect JSON at alphaName.
 */
fun updateRenderFile(trackInfo: TrackInfo, srcPath: String, dstPath: String, alphaName: String) {
    // 重写合并渲染文件
    FileUtil.copyFile(File(srcPath), File(dstPath))

    // 重写合并mask
    copyRenderMask(trackInfo, dstPath)

    // 重写effectJson
    updateAlphaName(trackInfo, alphaName)
    KLog.d(TAG, "updateRenderFile alphaName $alphaName, dstPath $dstPath")
}

fun updateAlphaName(trackInfo: TrackInfo, alphaName: String) {
    val filePath = trackInfo.buildEffectPath()
    val jsonObj = JsonFiles.readJsonFile(filePath)
    // The render path is stored with a leading separator, e.g. "render.webp" becomes
    // "/render.webp".
    EmbedEffectUtils.setRenderFilePath(
        jsonObj,
        "${File.separator}$alphaName",
    )
    JsonFiles.writeJsonFile(jsonObj, trackInfo.buildEffectPath())
}

/**
 * 更新effectJson 和 mask 文件
 */
fun updateSegmentMaskFile(
    trackInfo: TrackInfo,
    effectJsonObj: JSONObject,
    maskRelativePath: String,
    alphaName: String
) {
    // The mask path is resolved inside trackDir; a missing file leaves both disk and JSON
    // unchanged.
    val maskFile = File(trackInfo.trackDir, maskRelativePath)
    if (maskFile.exists()) {
        val separator = File.separator
        FileUtil.copyFile(
            File(
                "${trackInfo.trackDir}${separator}$maskRelativePath",
            ),
            File(
                "${trackInfo.trackDir}${separator}$alphaName",
            )
        )
        // Only the in-memory object is changed; nothing is written to disk here.
        EmbedEffectUtils.setSegmentMaskPath(effectJsonObj, alphaName)
    }
    KLog.d(TAG, "updateSegmentMaskFile maskRelativePath $maskRelativePath")
}
