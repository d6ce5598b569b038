/*
 * An input field where the user picks an image, crops it to the bean's size or mask, and sees the
 * result as a preview. Clicks go through the callback's onAction: chooseType opens the picker and
 * cropType re-crops. When pendingPath is set, onResume backs the file up to originalFile and
 * starts the cropper on it. Cropped output goes to cropFile, and imageUri points at cropFile once
 * a file has been copied there. originalFile and cropFile are fixed per-component paths built from
 * componentId and componentSerial, so each pick or crop overwrites the same two files.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.media.SegmentCacheUtils
import app.media.VeFileUtils
import app.jalvevan.StatsManager

import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.cropper.VEImageCropperActivity
import com.ai.material.videoeditor3.widget.ImagePopupWindow
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.ui.cropper.VEMaskImageCropperActivity
import com.yy.bi.videoeditor.widget.VeCornerImageView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import saveme.FieldTag

import java.io.File


open class InputImageComponent(context: Context, parent: ViewGroup?) :
    BaseInputComponent<String>(context, parent) {

    /**
     * Action keys passed to callback.handleAction and matched again in onAction.
     */
    val chooseType = "chooseImage"
    val cropType = "cropImage"

    private var titleView: TextView? = null
    private var chooseImageView: VeCornerImageView? = null


    private var popupWindow: ImagePopupWindow? = null

    @FieldTag()
    private var useSegment: Boolean = false;

    @FieldTag()
    private var imageUri: Uri? = null;


    @FieldTag()
    private var originalFile: File? = null; // 把第一次选择的原始图片拷贝到这个文件里，后面的二次剪辑基于此文件操作

    @FieldTag()
    private var cropFile: File? = null; // 剪裁后的文件

    private var forceChoose: Boolean = false;

    @FieldTag()
    private var pendingPath: String? = null; // 中转选择的图片


    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val rootView = inflater.inflate(R.layout.video_editor_3_input_image, container, false)
        titleView = rootView.findViewById(R.id.title_tv)
        chooseImageView = rootView.findViewById(R.id.choose_tv)
        return rootView
    }

    override fun initView() {
        val onClickListener = View.OnClickListener { view ->
            callback.handleAction(view, chooseType)
        }
        // The whole item and the title both open the picker, whether or not an image is already
        // set.
        view?.setOnClickListener(onClickListener)
        titleView?.setOnClickListener(onClickListener)

        // 选择图片
        chooseImageView?.setOnClickListener {
            if (imageUri == null) {
                callback.handleAction(it, chooseType)
            } else {
                // 取消item的点击事件
                view?.setOnClickListener(null)
                showPopup(it)
            }
        }
    }

    protected open fun showPopup(view: View) {
        // The popup and its listener are created once. Its handleAction calls therefore keep using
        // the view from the first showPopup call.
        if (popupWindow == null) {
            popupWindow = ImagePopupWindow(appContext)
            popupWindow!!.onClickListener = object : ImagePopupWindow.ClickListener {
                override fun onReplace(any: Any?) {
                    callback.handleAction(view, chooseType)
                }

                override fun onCrop(any: Any?) {
                    forceChoose = false;
                    callback.handleAction(view, cropType)
                }
            }
        }
        popupWindow?.show(view)
    }


    override fun bindInput(bean: InputBean) {
        // Order matters here: the file paths must exist before loadFromBean, because
        // importResource copies into cropFile and backs up into originalFile.
        updateTitle(bean, false)

        // 备份一份
        if (originalFile == null) {
            // For example, componentId "a", serial 2 and suffix ".png" give
            // "/tmp_img_abc_original_a_2.png" before it is resolved.
            val path = resolveResourcePath(
                "/tmp_img_abc_original_" + componentId + "_" + componentSerial
                        + inputBean.getFileSuffix()
            )
            // Throws if resolveResourcePath returns null.
            originalFile = File(path!!)
        }
        ensureCropFile()

        refreshPreview()

        loadFromBean()

    }

    override fun onResume() {
        super.onResume()
        // 检查图片选择的结果
        val path = pendingPath
        if (path != null) {
            // Runs later on the view's message queue. If view is null, nothing runs and
            // pendingPath stays set until a later resume.
            view?.post {
                val file = File(path)
                // When the file is missing, the cropper is not started, but pendingPath is still
                // cleared.
                if (file.exists()) {
                    // The backup runs asynchronously, and the cropper opens on the picked file
                    // itself rather than waiting for the copy.
                    backupOriginalFileAsync(file.absolutePath)

                    val uri = Uri.fromFile(file)
                    startCropper(uri)
                }
                pendingPath = null
            }
        }
    }


    protected open fun refreshPreview() {
        val uri = imageUri;
        val path = uri?.path
        // A null or empty path shows the placeholder.
        if (!path.isNullOrEmpty()) {
            showImage(File(path))
        } else {
            showImage(null);
        }
    }

    private fun loadFromBean() {
        // Imports without publishing, so loading a bean does not fire an input-change event.
        val createUriResource = app.media.createUriResource(inputBean)
        if (createUriResource != null) {
            importResource(createUriResource, false)
        }
    }

    fun startImagePicker() {
        // Segment effect types use the picker overload that takes the segment cache directory.
        if (!isSegmentType()) {
            mediaPicker.startImagePickerForResult(
                fragment, REQUEST_CODE_CHOOSE_IMG, componentId, false, inputBean.phototips,
                inputBean.useThirdAvatar > 0, getHandledFlags()
            )
        } else {
            val segmentCacheDir = SegmentCacheUtils.getSegmentCacheDir()
            mediaPicker.startImagePickerForResult(
                fragment, REQUEST_CODE_CHOOSE_IMG, segmentCacheDir, inputBean.phototips, componentId,
                getHandledFlags()
            )
        }
    }


    private fun startCropper(uri: Uri) {
        val bean = inputBean

        ensureCropFile()
        // The plain cropper is used only when there is no usable mask file and the effect is not a
        // segment type.
        if (!hasMask() && !isSegmentType()) {
            val option = VEImageCropperActivity.CropOption()
            option.aspectX = bean.width
            option.aspectY = bean.height
            // Output size equals the aspect values, so the result is exactly bean.width by bean.height
            // pixels.
            option.outputX = bean.width
            option.outputY = bean.height

            // Only the suffix ".jpg" selects format 2. Every other suffix selects 1.
            if (bean.getFileSuffix() == ".jpg") {
                option.outputFormat = 2;
            } else {
                option.outputFormat = 1
            }

            val outputUri = Uri.fromFile(cropFile);

            VEImageCropperActivity.start(
                fragment, uri, outputUri, option,
                componentSerial
            )
        } else {
            val width = bean.width
            val height = bean.height
            // The target rect is the bean size. For example, 720 by 1280 gives Rect(0, 0, 720,
            // 1280).
            val rect = Rect(0, 0, width, height)
            var maskFile: Uri? = null
            // Unlike hasMask, this does not check that the file exists. A segment type with a
            // missing mask file still passes its Uri.
            if (!bean.mask.isNullOrEmpty()) {
                val path = resolveResourcePath(bean.mask)
                val file = File(path!!)
                maskFile = Uri.fromFile(file)
            }

            var maskBgFile: Uri? = null
            if (!bean.maskBg.isNullOrEmpty()) {
                val path = resolveResourcePath(bean.maskBg)
                val file = File(path!!)
                maskBgFile = Uri.fromFile(file)
            }

            var segmentType = 0
            if (useSegment) {
                // Effect type names are compared case-insensitively. For example,
                // "HeadSegmentImage" gives 2, and any other type gives 0.
                segmentType = if ("segmentimage".equals(inputBean.effectType, ignoreCase = true)) {
                    1
                } else if ("headsegmentimage".equals(inputBean.effectType, ignoreCase = true)) {
                    2
                } else if ("catdogsegment".equals(inputBean.effectType, ignoreCase = true)) {
                    3
                } else {
                    0
                }
            }

            VEMaskImageCropperActivity.launch(
                fragment,
                uri, maskFile, maskBgFile, rect,
                cropFile!!.absolutePath,
                segmentType,
                componentSerial
            )
        }
    }

    /**
     * Created lazily with a stable path, so repeated crops and imports overwrite the same file.
     */
    private fun ensureCropFile() {
        if (cropFile == null) {
            val path = resolveResourcePath(
                "/tmp_img_abc_ttt_" + componentId + "_" +
                        componentSerial + inputBean.getFileSuffix()
            )
            cropFile = File(path!!)

        }
    }

    private fun hasMask(): Boolean {
        val bean = inputBean;
        if (!bean.mask.isNullOrEmpty()) {
            // A mask named in the bean but missing on disk counts as no mask, which sends
            // startCropper to the plain cropper unless the effect is a segment type.
            val path = resolveResourcePath(bean.mask)
            val file = File(path!!)
            // 这里先检测是否存在
            return file.exists() && file.isFile
        }
        return false;
    }

    private fun updateTitle(bean: InputBean, isReplace: Boolean) {
        // The only difference is the source: replacing reads the component's own inputBean,
        // otherwise the bean argument is used.
        if (isReplace) {
            titleView?.text = inputBean.title

        } else {
            titleView?.text = bean.title
        }
    }

    private fun isSegmentType(): Boolean {
        // The same three effect types that startCropper maps to segmentType 1, 2 and 3.
        val effectType = inputBean.effectType
        return effectType.equals("segmentimage", ignoreCase = true) ||
                effectType.equals("headsegmentimage", ignoreCase = true) ||
                effectType.equals("catdogsegment", ignoreCase = true)
    }

    open fun getImageUri(): Uri? {
        return imageUri
    }

    fun importImage(path: String?) {
        inputBean
        // Unlike importResource, this makes no backup, does not refresh the preview, lets copy
        // errors propagate, and always dispatches the change event.
        VeFileUtils.copyFile(File(path), cropFile)
        this.imageUri = Uri.fromFile(cropFile)
        dispatchInputChangeEvent()
    }

    protected fun importResource(uriResource: UriResource, publish: Boolean) {
        try {
            val path = uriResource.uri.path
            // The backup starts before the copy, so it still runs even if the copy below fails.
            backupOriginalFileAsync(path)
            VeFileUtils.copyFile(File(path!!), cropFile)
            this.imageUri = Uri.fromFile(cropFile)
            refreshPreview()
            if (publish) {
                dispatchInputChangeEvent()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 在后台把选择的图片拷贝到原图文件
     */
    fun backupOriginalFileAsync(path: String?) {
        if (path == null) {
            return
        }
        // Does nothing when originalFile has not been set up yet, which bindInput does.
        val pathFile = originalFile ?: return;

        scope.launch(Dispatchers.IO) {
            try {
                val src = File(path)
                // Overwrites, so each new pick replaces the previous backup.
                src.copyTo(pathFile,true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * 显示选择的照片
     */
    open fun showImage(file: File?) {
        // Does nothing before createView has run.
        val mi = chooseImageView ?: return
        if (file != null && file.exists()) {
            // Memory and disk caching are skipped because cropFile keeps the same path, so a
            // cached image could show outdated content.
            Glide.with(mi).load(file).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerCrop().into(mi)
        } else {
            // 如果没有图片，主动设置占位图
            val drawable: Drawable? =
                StatsManager.getInstance().resolveAttrDrawable(R.attr.video_editor_input_add_image)
            chooseImageView?.setImageDrawable(drawable)
        }
    }


    /**
     * Passed to handleAction. onAction turns the action keys into a picker or cropper launch.
     */
    private val callback = object : InputActionHelper.Callback {
        override fun provideContext(): Context {
            return fragment.requireContext()
        }

        override fun provideInputBean(): InputBean? {
            return inputBean;
        }

        override fun hasContent(): Boolean {
            return imageUri != null
        }

        override fun onAction(type: String) {
            if (type == chooseType) {
                updateTitle(inputBean, true)
                startImagePicker()
            } else if (type == cropType) {
                // Re-cropping prefers the untouched backup. It falls back to the current cropped
                // image, and does nothing when neither exists.
                val originalUri = if (originalFile?.exists() == true) {
                    Uri.fromFile(originalFile)
                } else {
                    imageUri
                }

                if (originalUri != null) {
                    startCropper(originalUri);
                }
            }
        }
    }

    companion object {
        /**
         * Used as the request code for both picker overloads.
         */
        private const val REQUEST_CODE_CHOOSE_IMG: Int = 11
    }
}
