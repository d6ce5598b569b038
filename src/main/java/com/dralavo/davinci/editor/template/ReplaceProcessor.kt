/*
 * Replaces a template image with the user's current picture and records the change as an undoable
 * command. processReplace backs up the old material file under the main track's directory, copies
 * the view model's current image over it and prepares an InputBean. runInputComponent then passes
 * that image through a chain of input handlers. On success, applyPortraitReplace either issues a
 * plain portrait replace command or, for embedded materials, has processEmbedEffect copy the image
 * into the effect's embed directory and issue an embed command. The fragment and view model must
 * be attached before processReplace, and the input component before any embed path runs.
 */
package com.dralavo.davinci.editor.template

import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.ai.material.videoeditor3.ui.component.BaseInputComponent
import com.ai.material.videoeditor3.ui.component.BaseInputHandler
import com.ai.material.videoeditor3.ui.component.ErrorDetail
import com.ai.material.videoeditor3.ui.component.InputImageComponent
import com.ai.material.videoeditor3.ui.component.InputListener
import com.dralavo.commonutil.util.FileUtil
import com.dralavo.davinci.DavinciStep
import com.dralavo.davinci.editor.EditActViewModel
import com.dralavo.davinci.editor.cmd.PortraitReplaceCmd
import com.dralavo.davinci.editor.cmd.ReplaceAndEmbedEffectCmd
import com.dralavo.davinci.editor.cmd.SerEmbedFilterCmd
import com.dralavo.davinci.editor.effect.EffectCallback
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.pojo.track.TimelineTrackConfig
import com.dralavo.davinci.editor.pojo.track.TrackInfo
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.editor.util.BackupUtils
import com.dralavo.davinci.editor.util.EffectParser
import com.dralavo.davinci.editor.util.EmbedEffectUtils
import com.dralavo.davinci.editor.util.TemplateTrackParser
import com.dralavo.davinci.editor.util.getMaterialKind
import com.dralavo.davinci.editor.util.processEmbedMaterial
import com.fenlatra.util.file.copyFile
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.pojo.InputBean
import app.json2.JsonFiles
import command.CommandManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import tv.athena.klog.api.KLog
import java.io.File
import java.io.FileNotFoundException

/**
 * 换图处理器：负责处理图片资源替换流程
 *
 * @see InputImageComponent
 */
class ReplaceProcessor {

    /**
     * Shared across calls; applyPortraitReplace sets its root directory to the track directory
     * before any embed paths are parsed.
     */
    private val effectParser = EffectParser()
    /**
     * Must be attached before an embed-type material reaches processEmbedEffect, which passes it
     * to processEmbedMaterial.
     */
    private var inputImageComponent: InputImageComponent? = null
    /**
     * Remembered by processReplace so the asynchronous input listener and the embed step can read
     * the material that started the current replace.
     */
    private var materialItem: MaterialItem? = null
    /**
     * Source of the current image path and the mask bitmap used for the replacement.
     */
    private var editActViewModel: EditActViewModel? = null

     /**
      * Supplies the activity for the input handlers and the lifecycle scope used for embedding.
      */
     private var fragment: Fragment? = null

    fun attachInputComponent(component: InputImageComponent) {
        inputImageComponent = component
    }

    fun attachViewModel(editActViewModel: EditActViewModel) {
        this.editActViewModel = editActViewModel
    }

    fun attachFragment(fragment: Fragment) {
        this.fragment = fragment
    }

    fun attachTemplateParser(templateParser: TemplateTrackParser) {
    }

    /**
     * 处理换图
     *
     * @param materialItem 模板素材数据
     * @param callback 完成回调
     * @param step 回退步骤
     */
    fun processReplace(
        trackConfig: TimelineTrackConfig,
        materialItem: MaterialItem,
        callback: EffectCallback?,
        step: DavinciStep?,
    ) {
        this.materialItem = materialItem
        val currInputBeanList = materialItem.extra?.inputBeans
        // The last input bean of the material is the one being replaced; the material must carry
        // at least one, or this line throws.
        val oldInputBean = currInputBeanList?.last()!!
        val bgTrackInfo = trackConfig.findFirstMainTrack()
        val trackDir = bgTrackInfo?.trackDir
        // Without a main track or its directory there is nowhere to back up or write the image, so
        // the replace stops here and the callback is never invoked.
        if (bgTrackInfo == null || TextUtils.isEmpty(trackDir)) {
            KLog.e(
                TAG,
                "bgTrackInfo null: ${bgTrackInfo == null}, trackDir is null: ${trackDir == null}"
            )
            return
        }
        if (TextUtils.isEmpty(trackDir)) {
            KLog.e(TAG, "inputBeanDir null")
        }
        // 1. 备份旧素材（用于 undo）
        val inputBeanFilePath = File(oldInputBean.filePath)
        // The returned backup path travels on as oldImgPath and is handed to the replace commands,
        // which receive it alongside the new path.
        val oldImgPath = BackupUtils.backupFile(trackDir!!, inputBeanFilePath.name)
        // 2. 复制新图片到对应位置
        val absMaterialAbsPath = trackDir + oldInputBean.filePath
        val embedImgFile = File(absMaterialAbsPath)
        val parentFile = embedImgFile.parentFile
        // Creating missing parent directories lets the copy below succeed for a material path that
        // does not exist yet.
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs()
        }
        val absPortraitPath = editActViewModel?.currImgPath
        // A failed copy is only printed; processing continues with whatever file is already at the
        // target path.
        try {
            FileUtil.copyFile(File(absPortraitPath!!), File(absMaterialAbsPath))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 3. 准备 InputBean
        val prepareBean = prepareBean(
            inputBean = oldInputBean,
            relativePath = absMaterialAbsPath.replace(trackDir, "")
        )
        // The main track's effect file decides the mask flag: any nonzero segment mode sets
        // needSegmentMask true, and zero sets it false. If the effect file is missing the bean
        // keeps its own value; other exceptions are not caught here.
        val parsedTemplateJson: JSONObject?
        try {
            parsedTemplateJson = JsonFiles.readJsonFile(bgTrackInfo.buildEffectPath())
            val segmentMode = EmbedEffectUtils.getSegmentModeFromEffect(parsedTemplateJson)
            val needSegmentMask = segmentMode != 0
            KLog.d(
                TAG,
                "inputBean segMode ${prepareBean.needSegmentMask}, reset from ofeffect needSegmentMask $needSegmentMask"
            )
            prepareBean.needSegmentMask = needSegmentMask
        } catch (e: FileNotFoundException) {
            KLog.w(
                TAG,
                "compute needSegment exception ${e.message}"
            )
        }
        runInputComponent(
            trackConfig,
            trackDir,
            prepareBean,
            absMaterialAbsPath,
            oldImgPath,
            callback,
            step
        )
    }

    /**
     * Builds an input image component whose handler chain starts with a mask handler followed by a
     * server API handler, attaches the prepared bean and imports the current image. The listener's
     * onReady continues the replace, while errors and cancels are only logged, so in those cases
     * the callback never fires.
     */
    private fun runInputComponent(
        trackConfig: TimelineTrackConfig,
        bgTrackDir: String,
        oldInputBean: InputBean,
        absCurrPortraitFilePath: String,
        oldImgPath: String,
        callback: EffectCallback?,
        step: DavinciStep?
    ) {
        val maskHandler =
            com.ai.material.videoeditor3.ui.component.InputImageHandler(
                fragment!!.requireActivity(),
                bgTrackDir
            ).apply {
                cachedBitmap = editActViewModel!!.maskBitmap
                val effectType = oldInputBean.effectType
                // Masking is turned off for the three segmentation effect types, compared without
                // regard to case; for example "HeadSegmentImage" sets maskDisabled true, and any
                // other type sets it false.
                val isHeadSegMode = "segmentimage".equals(effectType, true) ||
                    "headsegmentimage".equals(effectType, true) ||
                    "catdogsegment".equals(effectType, true)
                maskDisabled = isHeadSegMode
            }
        val serverAPIHandler =
            com.ai.material.videoeditor3.ui.component.InputServerAPIHandler<InputImageComponent>(
                fragment!!.requireActivity(),
                bgTrackDir
            ).apply {
                // The server handler gets the same mask bitmap as an overlay and shows no loading
                // view of its own.
                setOverlayBitmap(editActViewModel?.maskBitmap)
                setLoadingVisible(false)
            }
        // 链接 MaskHandler 和 ServerAPIHandler
        maskHandler.setNext(serverAPIHandler)
        // Despite its name this holds the current image path, which is what importImage receives.
        val bitmap = editActViewModel?.currImgPath
        InputImageComponent(fragment!!.requireActivity(), null).apply {
            setScope(this@ReplaceProcessor.fragment!!.lifecycleScope)
            // 设置处理器链
            setInputHandler(maskHandler)
            setInputResourcePath(bgTrackDir)
            // 监听器，监听 Handler 的处理情况
            setOnHandleListener(object : InputListener {

                private var pending = false

                override fun onReady(
                    handlingComponent: BaseInputComponent<*>,
                    handler: BaseInputHandler<*>,
                    modificationCollector: ModificationCollector
                ) {
                    KLog.i(TAG, "$handlingComponent Handle Success! ${TimelineUpdateDispatcher.trackConfig?.findFirstMainTrack()?.buildResPath()}")
                    // With a current effect item the replace continues through
                    // applyPortraitReplace, using the track directory as root. Without one, only
                    // the portrait swap is recorded and the callback fires at once.
                    materialItem?.currEffectItem?.let {
                        applyPortraitReplace(trackConfig, it, bgTrackDir, absCurrPortraitFilePath, oldImgPath, callback, step)
                    } ?: run {
                        val replaceCmd = PortraitReplaceCmd(absCurrPortraitFilePath, oldImgPath, step)
                        CommandManager.execute(replaceCmd)
                        callback?.onComplete()
                    }
                }

                override fun onProgress(progress: Int) {
                }

                override fun onFinish() {
                    pending = false
                }

                override fun onError(
                    handlingComponent: BaseInputComponent<*>,
                    exception: VideoEditException,
                    errorDetail: ErrorDetail?
                ) {
                    KLog.e(TAG, "$handlingComponent Handle Failed!", exception)
                }

                override fun onCancel() {
                    KLog.i(TAG, "OnHandleListener onCancel()")
                }

                // Always reports not canceled.
                override val isCanceled: Boolean
                    get() = false
            })
            setInputBean(oldInputBean)
            importImage(bitmap)
        }
    }

    /**
     * Picks the bean handed to the handlers. A bean with AI tasks is rebuilt from the main track's
     * tasks, and one with only a server input config is copied. Any other bean is used as is, so
     * its filePath stays unchanged.
     */
    private fun prepareBean(inputBean: InputBean, relativePath: String): InputBean {
        return if (inputBean.aiTasks?.isNotEmpty() == true) {
            buildAiTaskBean(inputBean, relativePath)
        } else if (inputBean.serverInputCfg != null) {
            copyInputBean(inputBean, relativePath)
        } else {
            inputBean
        }
    }

    /**
     * Carries over size, mask flag, AI type and copies of both server configs, then points the
     * last input and output parameters at the new relative path so the server input and result
     * share one file.
     */
    private fun copyInputBean(inputBean: InputBean, relativePath: String): InputBean {
        val replaceBean = InputBean().apply {
            needSegmentMask = inputBean.needSegmentMask
            width = inputBean.width
            height = inputBean.height
            serverAiType = inputBean.serverAiType
            serverInputCfg = inputBean.serverInputCfg?.copy()
            serverOutputCfg = inputBean.serverOutputCfg?.copy()
            filePath = relativePath
        }
        replaceBean.serverInputCfg?.params.setFirstInputParamPath(relativePath)
        replaceBean.serverOutputCfg?.params.setFirstOutputParamPath(replaceBean.filePath)
        return replaceBean
    }

    private fun buildAiTaskBean(inputBean: InputBean, relativePath: String): InputBean {
        // The tasks come from the first main track of the dispatcher's timeline, not from the
        // given bean, and that track must have a task list or this throws.
        val trackAiTasks = TimelineUpdateDispatcher.trackConfig?.findFirstMainTrack()?.aiTasks!!
        val replaceBean = InputBean().apply {
            needSegmentMask = inputBean.needSegmentMask
            width = inputBean.width
            height = inputBean.height
            aiTasks = mutableListOf()
            filePath = relativePath
            // Null entries are skipped; each remaining task is copied before being added.
            trackAiTasks.forEach { task ->
                task?.let {
                    this.aiTasks.add(it.copy())
                }
            }
        }
        // The last task receives the file paths below. When it has no output config, a single file
        // parameter named img_res with an empty local path is added so there is a parameter to
        // receive the path.
        val aiInputBean = replaceBean.aiTasks?.takeIf { tasks ->
            tasks.isNotEmpty()
        }?.let {
            it.last().apply {
                if (serverOutputCfg == null) {
                    serverOutputCfg = InputBean.ServerOutputCfg().apply {
                        params = mutableListOf<InputBean.ServerOutputCfg.Param>().also { l ->
                            l.add(InputBean.ServerOutputCfg.Param().apply {
                                name = "img_res"
                                type = "file"
                                localPath = ""
                            })
                        }
                    }
                }
            }
        }
        if (aiInputBean != null) {
            aiInputBean.serverInputCfg?.params.setFirstInputParamPath(replaceBean.filePath)
            aiInputBean.serverOutputCfg?.params.setFirstOutputParamPath(replaceBean.filePath)
        } else {
            // With no tasks, the bean itself gets the same default output parameter, and then its
            // own last input and output parameters are pointed at the file.
            if (replaceBean.serverOutputCfg == null) {
                replaceBean.serverOutputCfg = InputBean.ServerOutputCfg().apply {
                    params = mutableListOf<InputBean.ServerOutputCfg.Param>().also { l ->
                        l.add(InputBean.ServerOutputCfg.Param().apply {
                            name = "img_res"
                            type = "file"
                            localPath = ""
                        })
                    }
                }
            }
            replaceBean.serverInputCfg?.params.setFirstInputParamPath(replaceBean.filePath)
            replaceBean.serverOutputCfg?.params.setFirstOutputParamPath(replaceBean.filePath)
        }
        return replaceBean
    }

    /**
     * The last parameter of the list, not the first, receives the path; a null or empty list is
     * left untouched.
     */
    private fun List<InputBean.ServerInputCfg.Param>?.setFirstInputParamPath(localPath: String) {
        this?.takeIf {
            it.isNotEmpty()
        }?.let {
            it.last().localPath = localPath
        }
    }

    /**
     * Same rule as for input parameters: only the last output parameter is set, and null or empty
     * lists are ignored.
     */
    private fun List<InputBean.ServerOutputCfg.Param>?.setFirstOutputParamPath(
        localPath: String
    ) {
        this?.takeIf {
            it.isNotEmpty()
        }?.let {
            it.last().localPath = localPath
        }
    }

    /**
     * Runs on the IO dispatcher inside the fragment's lifecycle scope, so nothing happens when no
     * fragment is attached. Non-filter materials go through processEmbedMaterial, whose callback
     * copies the portrait into the embed directory and executes a replace-and-embed command.
     * Filter materials execute a filter embed command with the parsed parameter.
     */
    private fun processEmbedEffect(
        bgTrackInfo: TrackInfo,
        materialItem: MaterialItem,
        absCurrPortraitFilePath: String,
        oldImgPath: String,
        callback: EffectCallback?,
        step: DavinciStep?
    ) {
        fragment?.lifecycleScope?.launch(Dispatchers.IO) {
            val currInputBeanList = materialItem.extra?.inputBeans
            if (currInputBeanList.isNullOrEmpty()) {
                KLog.i(TAG, "currInputBeanList isEmpty")
                return@launch
            }
            // As in processReplace, the last input bean is the one being replaced.
            val inputBean = currInputBeanList.last()
            val relativeEffect = effectParser.getEmbedEffectRelativePath(
               bgTrackInfo.trackDir!!,
                materialItem
            )
            val tmpEffectDir = EffectParser.embedDirName(materialItem)
            // This path is relative to the track directory and is used only by the filter branch.
            val newMaterialAbsPath =  tmpEffectDir +File.separator + File(absCurrPortraitFilePath).name
            if(materialItem.extra?.effectTag != "filter") {
                processEmbedMaterial(
                    fragment!!,
                    inputImageComponent!!,
                    effectParser,
                    bgTrackInfo,
                    materialItem,
                    inputBean,
                ) { embedEffect ->
                    val newFileName = File(absCurrPortraitFilePath).name
                    val relativeMaterialTrackPath = tmpEffectDir + File.separator + newFileName
                    // For example, track directory "/t", embed directory "e" and portrait
                    // "/x/a.png" give "/t/e/a.png", the copy target for the new image.
                    val absMaterialTrackPath = bgTrackInfo.trackDir + File.separator + relativeMaterialTrackPath

                    copyFile(File(absCurrPortraitFilePath), File(absMaterialTrackPath))
                    val embedFace = materialItem.extra?.embedFace?: false
                    // This flag is read from the material stored by processReplace, while
                    // embedFace above comes from the material passed in.
                    val embedWithoutMask = this@ReplaceProcessor.materialItem!!.extra?.embedWithoutMask?: false
                    val replaceEmbedCmd = ReplaceAndEmbedEffectCmd(tmpEffectDir, oldImgPath, absCurrPortraitFilePath, newFileName, relativeEffect!!, embedFace, embedWithoutMask, embedEffect, inputBean.needSegmentMask, step)
                    CommandManager.execute(replaceEmbedCmd)

                    callback?.onComplete()
                }
            } else {
                val param = effectParser.parseFromMaterial(materialItem)
                // The command and the completion callback run only when the material yields a
                // filter parameter.
                if (param != null) {
                    val filterEmbedCmd = SerEmbedFilterCmd(newMaterialAbsPath, param)
                    CommandManager.execute(filterEmbedCmd)
                    callback?.onComplete()
                }
            }
        }
    }

    /**
     * Continues the replace after input handling succeeds. It checks the main track and root
     * directory, points the effect parser at that directory, then dispatches on the material kind.
     * Kind 1 records a plain portrait swap, kinds 2 and 3 go through embedding, and any other kind
     * does nothing and leaves the callback uncalled.
     */
    fun applyPortraitReplace(
        trackConfig: TimelineTrackConfig,
        effectItem: MaterialItem,
        currTmpDir: String,
        portraitAbsPath: String,
        oldPortraitAbsPath: String,
        callback: EffectCallback?,
        step: DavinciStep?
    ) {
        val bgTrackInfo = trackConfig.findFirstMainTrack()
        if (bgTrackInfo == null) {
            KLog.e(TAG, "bgTrackInfo is null")
            return
        }
        if (TextUtils.isEmpty(currTmpDir)) {
            KLog.e(TAG, "bgTrackDir isEmpty")
            return
        }
        effectParser.setRootDir(currTmpDir)
        val materialKind = getMaterialKind(effectItem)
        when (materialKind) {
            1 -> {
                val replaceCmd = PortraitReplaceCmd(portraitAbsPath, oldPortraitAbsPath, step)
                CommandManager.execute(replaceCmd)
                callback?.onComplete()
            }
            2,
            3 -> processEmbedEffect(
                bgTrackInfo,
                effectItem,
                portraitAbsPath,
                oldPortraitAbsPath,
                callback,
                step
            )
        }
    }

    companion object {
        private const val TAG = "ReplaceProcessor"
    }
}
