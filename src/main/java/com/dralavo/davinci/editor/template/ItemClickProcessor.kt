/*
 * Copies the user's selected photo into the input location of the template's main track, then
 * feeds that photo through an image input component whose handlers are linked in a chain. The
 * component's success callback initialises the timeline track. Call setEditActViewModel and
 * setFragment before process, because processBean dereferences both with !!. process stores the
 * track config and material in fields, and the asynchronous onReady callback reads them later.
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
import com.ai.material.videoeditor3.ui.component.InputImageHandler
import com.ai.material.videoeditor3.ui.component.InputListener
import com.ai.material.videoeditor3.ui.component.InputServerAPIHandler
import com.dralavo.commonutil.util.FileUtil
import com.dralavo.davinci.editor.EditActViewModel
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.pojo.track.TimelineTrackConfig
import com.dralavo.davinci.editor.util.TemplateTrackParser
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.File
import tv.athena.klog.api.KLog

class ItemClickProcessor {

    /**
     * Supplies the mask bitmap and the current image path, and receives initTrack on success; set
     * through setEditActViewModel.
     */
    private var editActViewModel: EditActViewModel? = null
    /**
     * Provides the activity and lifecycleScope for the handlers and the component; set through
     * setFragment.
     */
    private var fragment: Fragment? = null

    /**
     * Written by process and read only inside onReady, so it holds whichever call ran last.
     */
    private var trackConfig: TimelineTrackConfig? = null
    private var material: MaterialItem? = null

    /**
     * Builds the image handler and server handler over the same resource directory, shares the
     * view model's mask bitmap with both, and then starts the import on a new component.
     */
    private fun processBean(inputBeanDir: String, inputBean: InputBean) {
        val imageHandler = InputImageHandler(fragment!!.requireActivity(), inputBeanDir)
        imageHandler.cachedBitmap = editActViewModel!!.maskBitmap
        // Matching is case-insensitive, so "SegmentImage" counts just like "segmentimage".
        val mask = "segmentimage".equals(inputBean.effectType, true)
                || "headsegmentimage".equals(inputBean.effectType, true)
                || "catdogsegment".equals(inputBean.effectType, true)
        // True only for the three effect types above; every other effect type leaves it false.
        imageHandler.maskDisabled = mask

        val serverHandler = InputServerAPIHandler<InputImageComponent>(
            fragment!!.requireActivity(), inputBeanDir
        )
        serverHandler.setOverlayBitmap(editActViewModel?.maskBitmap)

        // Links the server handler after the image handler via setNext.
        imageHandler.setNext(serverHandler)
        val currImgPath = editActViewModel?.currImgPath

        val component = InputImageComponent(fragment!!.requireActivity(), null)
        // Ties the component's coroutine work to the fragment's lifecycleScope, which is cancelled
        // when the fragment is destroyed.
        component.setScope(fragment!!.lifecycleScope)
        component.setInputHandler(imageHandler)
        component.setInputResourcePath(inputBeanDir)
        component.setOnHandleListener(object : InputListener {
            private var isHandling = false
            override fun onCancel() {
                KLog.i(
                    TAG,
                    "OnHandleListener onCancel()"
                )
            }

            override fun onReady(
                component: BaseInputComponent<*>,
                handler: BaseInputHandler<*>,
                modificationCollector: ModificationCollector
            ) {
                KLog.i(TAG, component.toString() + " Handle Success!")

                // On success the track is initialised, but only when process has stored both the
                // material and the track config.
                if (material != null && trackConfig != null) {
                    editActViewModel?.initTrack(material!!, trackConfig!!)
                }
            }

            override fun onProgress(progress: Int) {

            }

            override fun onError(
                component: BaseInputComponent<*>,
                e: VideoEditException,
                errorDetail: ErrorDetail?
            ) {
                KLog.e(TAG, component.toString() + " Handle Failed!", e)
            }

            override fun onFinish() {
                isHandling = false
            }

            override val isCanceled: Boolean
                get() = false
        })
        // The bean is set before importImage. The import uses the view model's original path, not
        // the copy that process made.
        component.setInputBean(inputBean)
        component.importImage(currImgPath)
    }

    /**
     * Expects non-null extra and inputBeans. Null in either throws at the !!, and an empty list
     * throws from last().
     */
    fun process(trackConfig: TimelineTrackConfig, materialItem: MaterialItem) {
        this.trackConfig = trackConfig
        this.material = materialItem
        val extra = materialItem.extra
        val inputBeans = extra?.inputBeans
        val inputBean = (if ((extra != null) && (inputBeans != null)) {
            // 取最后一个
            inputBeans.last()
        } else {
            null
        })!!

        // 找到模版的 BG TrackInfo
        val bgTrackInfo = trackConfig.findFirstMainTrack()
        // Returns before any copy or processing when there is no main track or its directory is
        // empty.
        if (bgTrackInfo == null || TextUtils.isEmpty(bgTrackInfo.trackDir)) {
            KLog.e(
                TAG,
                "bgTrackInfo null: ${bgTrackInfo == null}, trackDir is null: ${bgTrackInfo?.trackDir == null}"
            )
            return
        }

        val trackDir = bgTrackInfo.trackDir
        var inputBeanDir: String = ""
        trackDir?.let {
            inputBeanDir = it
        }
        if (TextUtils.isEmpty(inputBeanDir)) {
            KLog.e(TAG, "inputBeanDir null")
        }

        // Joins the two parts as plain strings, so separators must already be present. For
        // example, "/t/bg/" + "img/in.png" gives "/t/bg/img/in.png".
        val toXFImagePath =
            bgTrackInfo.trackDir + inputBean.filePath
        val parentDir = File(toXFImagePath).parentFile
        // Creates missing parent directories so the copy has a place to write.
        if (null != parentDir && !parentDir.exists()) {
            parentDir.mkdirs()
        }
        // 将用户的选中照片 复制到 模版入参地址
        val currImgPath = editActViewModel?.currImgPath
        // A null currImgPath or a failed copy is caught here. processBean still runs after either.
        try {
            FileUtil.copyFile(File(currImgPath!!), File(toXFImagePath))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        processBean(inputBeanDir, inputBean)
    }

    fun setEditActViewModel(editActViewModel: EditActViewModel) {
        this.editActViewModel = editActViewModel
    }

    fun setFragment(fragment: Fragment) {
        this.fragment = fragment
    }

    fun setComponent(component: InputImageComponent) {
    }

    companion object {
        private const val TAG = "ItemClickProcessor"
    }

    fun setTemplateParser(templateParser: TemplateTrackParser) {
    }
}
