/*
 * Sends the current editor image through a server effect and turns the server's output image into
 * a mask overlay. The first input bean of the material is pointed at one relative path for both
 * server input and output. A server-API handler, followed by an image handler, is then attached to
 * the image component before the image is imported. When the server step completes, the file at
 * material dir plus that path becomes a head mask or a general mask, which is set as the overlay
 * and stored on the view model. When the component reports ready, the callback receives the paths.
 */
package com.dralavo.davinci.editor.template

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.ai.material.videoeditor3.ui.component.BaseInputComponent
import com.ai.material.videoeditor3.ui.component.BaseInputHandler
import com.ai.material.videoeditor3.ui.component.ErrorDetail
import com.ai.material.videoeditor3.ui.component.InputImageComponent
import com.ai.material.videoeditor3.ui.component.InputImageHandler
import com.ai.material.videoeditor3.ui.component.InputListener
import com.ai.material.videoeditor3.ui.component.InputServerAPIHandler
import com.dralavo.davinci.editor.EditActViewModel
import com.dralavo.davinci.editor.EditorServices
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.segment.MaskDrawLayer
import com.dralavo.davinci.editor.util.BackupUtils
import com.dralavo.davinci.util.BitmapDecoder
import app.media.recycleBitmap
import com.dralavo.module.davincijni.DavinciNative
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.File
import java.io.FileOutputStream
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

class SerEffectHelper(val fragment: Fragment?, val editViewModel: EditActViewModel?, val component: InputImageComponent) {

    companion object {
        private const val TAG = "SerEffectHelper"

        /**
         * Only logs and returns when the material has no input beans. dir and serverOutName are
         * later joined by plain concatenation, so dir must end with a separator: "/m/" plus
         * "out.png" gives "/m/out.png".
         */
        fun start(
            fragment: Fragment, editActViewModel: EditActViewModel,
            component: InputImageComponent, materialItem: MaterialItem, dir: String,
            serverOutName: String, callback: ResultCallback, maskHead: Boolean
        ) {
            val currInputBeanList = materialItem.extra?.inputBeans  //server input
            if (currInputBeanList.isNullOrEmpty()) {
                KLog.i(TAG, "currInputBeanList isEmpty")
            } else {
                // Each call builds a new helper, which the component then reaches only through the
                // handler and listener installed on it.
                val helper = SerEffectHelper(fragment, editActViewModel, component)
                helper.handleInputBeanReplaceImg(materialItem, dir, serverOutName, maskHead, callback)
            }
        }
    }

    interface ResultCallback {
        fun onResult(serverOutPath: String, backupPath: String)
    }

    /**
     * inputBeanPath is the relative output name. It becomes the bean's filePath, the first server
     * input param's localPath and the first server output param's localPath, so input and output
     * share one path.
     */
    private fun handleInputBeanReplaceImg(
        materialItem: MaterialItem,
        materialDir: String,
        inputBeanPath: String,
        maskHead: Boolean,
        callback: ResultCallback
    ) {
        // Repeats the check in start, so a material without input beans leaves the component
        // untouched.
        val currInputBeanList = materialItem.extra?.inputBeans  //server input
        if (currInputBeanList.isNullOrEmpty()) {
            KLog.i(TAG, "currInputBeanList isEmpty")
        } else {
            val serverOutPath = "$materialDir$inputBeanPath"
            val fileName = File(serverOutPath).name
            // The backup path is computed before any handler runs and is only passed on to the
            // callback when the component is ready.
            val backupPath = BackupUtils.backupFile(materialDir, fileName)

            // Only the first bean is configured; any further beans keep their settings.
            val currInputBean = currInputBeanList.first()

            currInputBean.filePath = inputBeanPath


            // When the bean has AI tasks, every task gets the paths and the bean-level configs
            // stay as they are; otherwise the bean-level configs are filled.
            val aiTasks = currInputBean.aiTasks
            if (!aiTasks.isNullOrEmpty()) {
                for (aiTask in aiTasks) {
                    setInputParamPath(aiTask.serverInputCfg?.params, currInputBean.filePath)

                    // Adds a default output config with one "file" param named img_res and an
                    // empty localPath, so setOutputParamPath has a param to fill. An existing
                    // config keeps its params, and only the first one's localPath is replaced.
                    if (aiTask.serverOutputCfg == null) {
                        aiTask.serverOutputCfg = InputBean.ServerOutputCfg().apply {
                            val outParam = InputBean.ServerOutputCfg.Param().apply {
                                name = "img_res"
                                this.type = "file"
                                localPath = ""
                            }
                            params = arrayListOf(outParam)
                        }
                    }
                    setOutputParamPath(aiTask.serverOutputCfg?.params, inputBeanPath)
                }
            } else {
                if (currInputBean.serverOutputCfg == null) {
                    currInputBean.serverOutputCfg = InputBean.ServerOutputCfg().apply {
                        val outParam = InputBean.ServerOutputCfg.Param().apply {
                            name = "img_res"
                            type = "file"
                            localPath = ""
                        }
                        params = arrayListOf(outParam)
                    }
                }
                setInputParamPath(currInputBean.serverInputCfg?.params, currInputBean.filePath)
                setOutputParamPath(currInputBean.serverOutputCfg?.params, inputBeanPath)
            }


            // The fragment must be non-null and attached to an activity, otherwise building the
            // handlers throws.
            val serverInputHandler = InputServerAPIHandler<InputImageComponent>(
                fragment?.requireActivity()!!,
                materialDir
            ).apply {
                setLoadingVisible(false)
                // Runs after the server step. It rebuilds the absolute output path and picks the
                // head mask or the general mask according to maskHead.
                setCompleteCallback {
                    val serverPicAbsPath = "$materialDir$inputBeanPath"
                    val maskBitmap = if (maskHead) {
                        generateHeadMask(serverPicAbsPath)
                    } else {
                        generateMask(serverPicAbsPath)
                    }
                    // When no mask could be built, the overlay falls back to the mask kept on the
                    // view model from an earlier run, which may be null.
                    if (maskBitmap != null) {
                        setOverlayBitmap(maskBitmap)

                        editViewModel?.maskBitmap = maskBitmap
                        KLog.d(TAG, "effect_server handle complete serverPicAbsPath $serverPicAbsPath")

                        // Debug builds also dump the mask as a timestamped PNG into the material
                        // dir. Any failure is swallowed so the dump cannot stop the flow.
                        if (RuntimeInfo.sIsDebuggable) {
                            try {
                                val type = if (maskHead) "mask_head" else "mask"
                                val maskFile =
                                    File(materialDir, "es_g_${type}_${System.currentTimeMillis()}.png")
                                val maskParent = maskFile.parentFile
                                if (maskParent != null && !maskParent.exists()) {
                                    maskParent.mkdirs()
                                }
                                FileOutputStream(maskFile).use { outputStream ->
                                    maskBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                                }
                                KLog.d(TAG, "debug mode generate maskFile ${maskFile.absolutePath}")
                            } catch (e: Exception) {
                            }
                        }

                    } else {
                        setOverlayBitmap(editViewModel?.maskBitmap)
                    }
                }
            }
            val imgHandler = InputImageHandler(
                fragment?.requireActivity()!!, materialDir
            ).apply {
                backupEnabled = true
            }

            // The server handler runs first and passes on to the image handler, which has backups
            // enabled.
            serverInputHandler.setNext(imgHandler)
            val imagePath = editViewModel?.currImgPath
            val scope = fragment?.lifecycleScope!!


            // Scope, handler, resource path and listener are all set before importImage, because
            // the import starts the handler chain. imagePath may be null when the view model has
            // no current image.
            component.apply {
                setScope(scope)
                setInputHandler(serverInputHandler)
                setInputResourcePath(materialDir)
                setOnHandleListener(HandleListener(callback, inputBeanPath, backupPath))

                // 设置数据
                setInputBean(currInputBean)
                // 导入图片，开始处理
                importImage(imagePath)
            }
        }
    }

    /**
     * Decodes the file, segments it through the track provider and refines the result with
     * niceMask and applyThresholdMask. It returns null when decoding fails, no provider is set,
     * the provider returns null or anything throws.
     */
    private fun generateMask(imagePath: String): Bitmap? {
        try {
            val appContext = RuntimeInfo.getSAppContext()
            val imgUri = Uri.fromFile(File(imagePath))
            val originBitmap = BitmapDecoder.decodeBitmap(appContext, imgUri) ?: return null
            val segmentedBitmap =
                EditorServices.getTrackProvider()?.process(originBitmap)
            // The source bitmap is recycled once processed, unless the provider returned it as the
            // result, and is not used after this point.
            if (originBitmap !== segmentedBitmap) {
                recycleBitmap(originBitmap)
            }
            val maskBitmap = segmentedBitmap
            if (maskBitmap != null) {
                // Immutable provider output is copied into a mutable bitmap. The copy is what gets
                // refined and returned, and the immutable original is not recycled here.
                val bitmap = if (!maskBitmap.isMutable) {
                    maskBitmap.copy(maskBitmap.config, true)
                } else {
                    maskBitmap
                }
                DavinciNative.niceMask(bitmap, 60, 5, 5)
                BitmapDecoder.applyThresholdMask(bitmap, 30, MaskDrawLayer.foregroundColor)
                KLog.d(TAG, "generateMask success")
                return bitmap
            }
        } catch (e: Exception) {
            KLog.d(TAG, "generateMask exception ${e.message}")
        }
        return null
    }

    //头部掩码
    private fun generateHeadMask(imagePath: String): Bitmap? {
        // Declared outside the try, so a result obtained before a later exception is still
        // returned. Unlike generateMask, the provider output is returned without any refinement,
        // and it is null when decoding fails or no provider is set.
        var segmentedBitmap: Bitmap? = null
        try {
            val originBitmap =
                BitmapDecoder.decodeFile(RuntimeInfo.getSAppContext(), imagePath)
            if (originBitmap != null) {
                segmentedBitmap = EditorServices.getTrackProvider()?.process(
                    originBitmap, Color.parseColor("#AA0000")
                )
                if (originBitmap != segmentedBitmap) {
                    recycleBitmap(originBitmap)
                }
            }
        } catch (e: Exception) {
            KLog.d(TAG, "generateHeadMask exception ${e.message}")
        }
        return segmentedBitmap
    }

    /**
     * Sets localPath only on the first param; a null or empty list is left as is.
     */
    private fun setInputParamPath(param: List<InputBean.ServerInputCfg.Param>?, parent: String) {
        if (!param.isNullOrEmpty()) {
            param.first().localPath = parent
        }
    }

    /**
     * Same rule as setInputParamPath, applied to the output params.
     */
    private fun setOutputParamPath(param: List<InputBean.ServerOutputCfg.Param>?, parent: String) {
        if (!param.isNullOrEmpty()) {
            param.first().localPath = parent
        }
    }


    /**
     * Only onReady reaches the callback. Errors and cancellation are just logged, so on failure
     * the caller is never called back.
     */
    class HandleListener(
        private val callback: ResultCallback,
        private val serverOutPath: String,
        private val backupPath: String
    ) : InputListener {

        /**
         * Read through isCanceled; onFinish resets it to false.
         */
        private var canceled: Boolean = false

        override fun onFinish() {
            canceled = false
        }

        override fun onCancel() {
            KLog.i(TAG, "OnHandleListener onCancel()")
        }

        override fun onError(component: BaseInputComponent<*>, e: VideoEditException, errDetail: ErrorDetail?) {
            KLog.e(TAG, "$component Handle Failed!", e)
        }

        override fun onProgress(progress: Int) {
        }

        override fun onReady(
            component: BaseInputComponent<*>,
            handler: BaseInputHandler<*>,
            modificationCollector: ModificationCollector
        ) {
            // serverOutPath here is the relative name, not the absolute path. For "out.png" the
            // caller gets "out.png" rather than "/m/out.png".
            callback.onResult(serverOutPath, backupPath)
        }

        override val isCanceled: Boolean
            get() = canceled

    }


}
