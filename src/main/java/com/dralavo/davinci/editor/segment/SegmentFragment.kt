/*
 * Runs the cut-out page, where the user picks up to 10 images, builds a mask for each and exports
 * the masked result back to the editor. Each picked image is copied into the segment cache dir and
 * becomes an ItemRecord in the activity-scoped SegmentViewModel. The selection LiveData drives
 * gestureImageView: a mask file already in `source` is decoded, otherwise one is requested through
 * generateMask. The mask goes into the view, and exportSegmentFromFragment then combines image and
 * painted mask off the main thread and writes a PNG. handleSegmentCacheResult passes that PNG to
 * the activity. Paint, eraser and undo/redo calls arrive from the tool fragment through
 * ISegmentOperateListener.
 */
package com.dralavo.davinci.editor.segment

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.ViewStub
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dralavo.davinci.DavinciEditorActivity
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.DeBaseFragment
import com.dralavo.davinci.editor.EditActViewModel
import com.dralavo.davinci.editor.EditorServices
import com.dralavo.davinci.util.BitmapDecoder
import app.media.recycleBitmap
import com.dralavo.davinci.util.CacheDirs
import com.dralavo.davinci.util.LogUtil
import com.dralavo.davinci.util.AnalyticsHolder
import java.io.File
import kotlinx.android.synthetic.main.de_fragment_segment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ObriLix.ItemRecord
import app.stats.StatsDispatcher

/**
 * description  : 抠图页面
 */
class SegmentFragment : DeBaseFragment(), SegmentToolFragment.ISegmentOperateListener {

    companion object {
        @JvmStatic
        fun newInstance(): SegmentFragment = SegmentFragment()
    }

    /**
     * Both view models are scoped to the host activity, so the segment list, the selection and
     * replacingSegment outlive this fragment's view across picker round trips.
     */
    private val segmentViewModel by activityViewModels<SegmentViewModel>()
    private val editViewModel by activityViewModels<EditActViewModel>()

    /**
     * Set in onAttach, so it must not be read earlier; the lazy adapter and every decode rely on
     * it being set first.
     */
    private lateinit var appContext: Context//上下文
    private val adapter: SegmentAdapter by lazy {//实例化抠图子项适配器
        SegmentAdapter(appContext)
    }

    /**
     * The same instance is placed in editToolLayout, supplies the eraser flag and receives
     * gestureImageView's callbacks.
     */
    private val toolFragment: SegmentToolFragment by lazy {//实例化抠图工具栏
        SegmentToolFragment.createFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.appContext = context.applicationContext
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.de_fragment_segment, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        bindListeners()
        setupEditorCallbacks()
    }

    private fun setupEditorCallbacks() {
        // onActivityExit is called before onActivityEnter; both calls are skipped when no factory
        // is returned.
        EditorServices.getFragmentFactory()?.onActivityExit(requireActivity())
        EditorServices.getFragmentFactory()?.onActivityEnter(requireActivity())
    }

    /**
     * 添加或编辑抠图项
     *
     * @param filePath    图片路径
     * @param segmentItem 抠图项
     */
    private fun addOrReplaceSegmentItem(filePath: String, segmentItem: ItemRecord?) = lifecycleScope.launch {
        //先复制到缓存目录中
        val src = File(filePath)
        // The elapsedRealtime prefix keeps copies distinct, e.g. picking photo.jpg twice gives
        // "1200-photo.jpg" and "5400-photo.jpg".
        val target = File(
            CacheDirs.getSegmentCacheDir(appContext),
            "${SystemClock.elapsedRealtime()}-${src.name}"
        )
        //耗时拷贝操作
        withContext(Dispatchers.IO) {
            // A failed copy is only logged; the `target.exists()` check below then falls back to
            // the original path.
            try {
                src.copyTo(target, true)
            } catch (e: Exception) {
                LogUtil.logThrowable(e)
            }
        }
        //后续根据原始数据判断
        val theSegItem = segmentItem ?: ItemRecord()
        theSegItem.name = if (target.exists()) target.absolutePath else filePath
        // Clears the path of any PNG exported earlier, since it no longer matches the new image.
        theSegItem.type = null

        //设置并显示原图
        segmentViewModel.selectSegment(theSegItem)
        // Only new records are appended; a replaced record is already in the list.
        if (segmentItem == null) {
            segmentViewModel.addSegment(theSegItem)
        }
        gestureImageView.clearMaskBitmap()
        gestureImageView.setImageURI(Uri.fromFile(File(theSegItem.name)))
        gestureImageView.reset()
        val selectedSegment = segmentViewModel.getSelectedSegmentLiveData().value
        // A new item gets its mask through the selection observer. A replaced item gets one here
        // only if it is selected and no mask file exists, so a stored mask is reused.
        if (segmentItem != null && theSegItem == selectedSegment) {
            if (selectedSegment.source == null || !File(selectedSegment.source).exists()) {
                requestMask(theSegItem)
            }
        }
    }

    /**
     * 从指定路径添加抠图项
     *
     * @param path 图片路径
     */
    fun addSegmentFromPath(path: String) {
        addOrReplaceSegmentItem(path, null)
    }

    /**
     * 请求mask
     *
     * @param segItem 抠图项
     */
    private fun requestMask(segItem: ItemRecord) {
        // The progress message stays up until the export path or a failure toast follows.
        val msg: String = getString(R.string.de_pic_identifying)
        showMessage(msg, R.drawable.davinci_make_segment_progress)
        //生成mask
        segmentViewModel.generateMask(segItem).observe(viewLifecycleOwner, { result ->
            if (result == null || result != 0) {
                hideKeyboard()
                showToast(R.string.de_failed_to_generate_mask)
            } else {
                editViewModel.transforming = false
                // The user may have switched items while the mask was generated, so the result is
                // only applied to the item still selected.
                if (segmentViewModel.getSelectedSegment() == segItem) {
                    gestureImageView.clearMaskBitmap()
                    // Type 1 marks an ordinary mask; handleHeadResult uses 2, which
                    // handleSegmentCacheResult reports as a head-crop success.
                    exportResult2(segItem, 1)
                }
            }
        })
    }

    /**
     * 完成mask后发送到编辑(未涂抹)
     */
    private fun exportResult2(item: ItemRecord, typeSeg: Int) {
        if (isDetached) {//未依附在activity中
            return
        }
        // `source` holds the mask image path; it is decoded and handed to initMask before the
        // export reads the mask back.
        val filePath = item.source
        if (filePath == null || !File(filePath).exists()) {//判断文件是否存在
            showToast(R.string.de_choose_portrait_pic)
            return
        }
        var bitmap: Bitmap? = null
        try {
            bitmap = BitmapDecoder.decode(appContext, filePath)
        } catch (e: Exception) {
            e.printStackTrace()
            showToast(R.string.de_choose_portrait_pic)
            return
        }
        gestureImageView?.apply {
            initMask(bitmap)
            // initMask runs first, so onDrawMaskBitmap in the export sees the new mask.
            exportSegmentFromFragment(item, typeSeg)
        }
    }

    /**
     * 裁剪头像结果
     *
     * @param segItem 抠图项
     * @param resId   结果值
     */
    private fun handleHeadResult(segItem: ItemRecord, resId: Int?) {
        editViewModel.transforming = true
        if (resId == null || resId != 0) {
            hideKeyboard()
            //提示
            if (resId != null && resId == 4) {
                showToast(R.string.no_face_tips)
            } else {
                showToast(R.string.de_failed_to_generate_mask)
            }
        } else {
            if (segmentViewModel.getSelectedSegment() == segItem) {
                gestureImageView.clearMaskBitmap()
                exportResult2(segItem, 2)
            }
        }
    }

    private fun removeViewFromParent(view: View) {
        // Used by the guide's click listener to detach the inflated guide from its parent.
        val parent: ViewParent? = view.parent
        (parent as ViewGroup).removeView(view)
    }

    fun getSegmentPath(): String? {
        val selectedSegment: ItemRecord? = segmentViewModel.getSelectedSegment()
        // Returns the cached image path of the selected item, or null when nothing is selected.
        return selectedSegment?.name
    }

    override fun onCropHead() {
        // Without a selected item the tap does nothing.
        val selectedItem: ItemRecord = segmentViewModel.getSelectedSegment() ?: return

        val msg: String = getString(R.string.de_pic_identifying)
        showMessage(msg, R.drawable.davinci_make_segment_progress)
        AnalyticsHolder.onEvent("DavinciHeadSegmentClick")
        //生成mask
        segmentViewModel.generateHeadMask(selectedItem).observe(viewLifecycleOwner, { result ->
            handleHeadResult(selectedItem, result)
        })
    }

    fun hasSegments(): Boolean {
        // A list that was never set counts as empty.
        val size: Int = segmentViewModel.getSegmentsLiveData().value?.size ?: 0
        return size > 0
    }

    /**
     * Returns to the editor when hosted by DavinciEditorActivity. Then it reverts the strokes,
     * clears the changed flag and saves the reverted state into the selected item's extras, so
     * reselecting it does not bring the discarded strokes back.
     */
    private fun discardChanges() {
        val context: Context? = activity
        if (context is DavinciEditorActivity) {
            context.showEditor()
        }
        gestureImageView.restoreLastState()
        gestureImageView.setHasChanged(false)
        saveMaskState()
    }

    /**
     * Returns true only when added and nothing has been painted. With unsaved strokes it returns
     * false and leaves the page through the dialog: "yes" exports, "no" discards.
     */
    fun canLeaveThisPage(): Boolean {
        if (!this.isAdded) {
            return false
        }
        if (!gestureImageView.hasChanged()) {
            return true
        }
        showApplyDialog({ dialog, which ->
            discardChanges()
        })
        return false
    }

    /**
     * 导出图片
     *
     * @param u  抠图项
     * @param w  抠图类型
     */
    private fun exportSegmentFromFragment(u: ItemRecord?, w: Int) {
        //埋点统计
        StatsDispatcher.getInstance().onEventWithLabel("MaskChange", "")

        LogUtil.debug(
            "SegmentFragment",
            "exportResult() called with: item = $u, typeSeg = $w"
        )
        // With no source, or no mask and nothing painted, nothing is exported and the page
        // returns to the editor.
        if (u?.name == null || (u.source == null && !gestureImageView.hasChanged())) {
            //返回编辑
            discardChanges()
            return
        }
        // `name` is the cached copy of the picked image.
        val cacheFile = File(u.name)
        if (!cacheFile.exists()) {//检测图片文件是否存在
            showToast(R.string.de_image_is_not_exist, cacheFile.name)
            LogUtil.error("SegmentFragment", cacheFile.absolutePath + " is not exist")
            return
        }

        val msg = getString(R.string.de_pic_editing)
        showMessage(msg, R.drawable.davinci_make_segment_progress)//显示进度条

        // Runs on lifecycleScope, which follows the fragment's lifecycle, not the view's, hence
        // the null check on gestureImageView below.
        lifecycleScope.launch(Dispatchers.IO)
        {
            System.gc()
            //读取原图
            val clearBitmap = BitmapDecoder.decode(appContext, u.name)
            if (clearBitmap == null) {//读取失败
                withContext(Dispatchers.Main) {
                    hideKeyboard()
                    showToast(R.string.de_failed_to_read_image, cacheFile.name)
                }
                return@launch
            }
            if (null == gestureImageView) {
                return@launch
            }

            // Builds the mask bitmap from the view's current mask and strokes; it is kept alive
            // because it is passed on to showEditorWithMask.
            val theMaskBitmap = gestureImageView.onDrawMaskBitmap()
            if (theMaskBitmap == null) {//生成失败
                withContext(Dispatchers.Main) {
                    hideKeyboard()
                    showToast(R.string.de_export_failed_and_retry)
                }
                return@launch
            }
            //合成png图片
            val segmentBitmap = BitmapDecoder.applyMask(clearBitmap, theMaskBitmap)
            //回收图片资源
            recycleBitmap(clearBitmap)
            //提醒GC回收
            System.gc()
            System.gc()

            //缓存png图片
            val parentFile = File(CacheDirs.getSegmentCacheDir(appContext))
            // Named from createdAt, so exporting the same item again overwrites its earlier PNG.
            val pngFilePath = File(parentFile, "${u.createdAt}_seg")
            if (!parentFile.exists()) {//如果目录不存在
                parentFile.mkdirs()
            }
            // Status codes read by handleSegmentCacheResult: 0 written, 1 cache dir missing, 2 too
            // little space, 3 write threw.
            var result = 0
            try {
                // 10485760 bytes is 10 MiB; e.g. 8 MiB free gives result 2 without attempting the
                // write.
                if (!parentFile.exists() || parentFile.freeSpace <= 10485760L) {
                    if (!parentFile.exists()) {//目录无法创建
                        LogUtil.error("SegmentFragment", "failed to cache segment image. cache not exist")
                        LogUtil.error("SegmentFragment", "cache dir $parentFile")
                        AnalyticsHolder.logEventValue("DavinciCacheSegmentFailed", "create cache dir failed")
                        result = 1
                    } else {//空间不足
                        LogUtil.error("SegmentFragment", "failed to cache segment image. no free space")
                        // Integer division to MiB, e.g. 8,650,752 bytes logs "8M".
                        LogUtil.error("SegmentFragment", "free space size: " + parentFile.freeSpace / 1024L / 1024L + "M")
                        AnalyticsHolder.logEventValue("DavinciCacheSegmentFailed", "no free space")
                        result = 2
                    }
                } else {//缓存图片
                    // `use` closes the stream even when compress throws; the PNG format ignores
                    // the quality argument.
                    pngFilePath.outputStream().use {
                        //压缩
                        segmentBitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                    }
                    // `type` is set only after a successful write and reset to null when the write
                    // throws, so it never points at a partial file.
                    u.type = pngFilePath.absolutePath
                    result = 0
                }
            } catch (e: Exception) {
                LogUtil.error("SegmentFragment", "failed to cache segment image.")
                AnalyticsHolder.logEventValue("DavinciCacheSegmentFailed", e.message.toString())
                LogUtil.logThrowable(e)
                u.type = null
                result = 3
            }
            //回收图片资源
            recycleBitmap(segmentBitmap)
            // UI updates and the activity hand-off must run on the main thread.
            withContext(Dispatchers.Main) {
                handleSegmentCacheResult(u, result, w, theMaskBitmap)
            }
        }
    }

    /**
     *  缓存抠图结果值
     *
     * @param item   抠图项
     * @param status 结果值
     * @param type   类型
     */
    private fun handleSegmentCacheResult(item: ItemRecord, status: Int, type: Int, bitmap: Bitmap) {
        // When detached, the changed flag and mask state are left untouched.
        if (isDetached) {//未依附在activity中
            return
        }
        when (status) {
            0 -> {//操作成功
                //返回编辑
                val activity: Any? = activity
                // Only a DavinciEditorActivity host receives the result; the PNG path, createdAt
                // tag and mask bitmap are passed together.
                if (activity is DavinciEditorActivity) {
                    if (type == 2) {
                        //裁剪头像成功
                        AnalyticsHolder.onEvent("DavinciHeadSegmentSuccess")
                    }
                    //抠图添加成功
                    AnalyticsHolder.onEvent("DavinciSegmentAddedEvent")
                    activity.showEditorWithMask(item.type, item.createdAt, bitmap)
                }
            }
            1 -> {
                showToast(R.string.de_failed_to_cache_segment_image)
            }
            2 -> {
                showToast(R.string.de_no_free_space)
            }
            3 -> {
                showToast(R.string.de_failed_to_cache_image)
            }
        }
        // Runs for every status, so even a failed export clears the changed flag and stops the
        // apply prompt from reappearing.
        if (gestureImageView != null) {
            gestureImageView.setHasChanged(false)
        }
        saveMaskState()
    }

    /**
     * Reads the strokes that saveMaskState wrote into the same item's extras.
     */
    private fun restoreMaskState(segmentItem: ItemRecord?) {
        if (segmentItem == null) {
            return
        }
        gestureImageView?.onRestoreInstanceStateSerializable(segmentItem.extras)
    }

    private fun saveMaskState() {
        // Saves into the currently selected item, so it must run before the selection changes.
        val selectedSegment: ItemRecord? = segmentViewModel.getSelectedSegment()
        if (selectedSegment == null) {
            return
        }
        gestureImageView?.onSaveInstanceStateSerializable(selectedSegment.extras)
    }

    /**
     * Looks up the item whose createdAt equals the tag and routes it through the adapter listener
     * with type 0. That is the same path as a user tap, including the apply dialog when strokes
     * are unsaved.
     */
    fun selectSegmentByTag(tag: String?) {
        if (tag == null) {
            return
        }
        val find = adapter.getCurrentList().firstOrNull { it.createdAt == tag }
        if (find != null) {
            adapter.listener?.onItemClick(find, 0)
        }
    }

    /**
     * "Yes" exports the selected item as type 1; "no" runs the caller's listener.
     */
    private fun showApplyDialog(listener: (dialog: DialogInterface, whichButton: Int) -> Unit) {
        showDialog(
            msg = getString(R.string.de_do_you_want_do_apply_this_change),
            positiveText = getString(R.string.de_yes),
            positiveListener = { _, _ ->
                exportSegmentFromFragment(segmentViewModel.getSelectedSegment(), 1)
            },
            cancelStr = getString(R.string.de_no),
            cancelLis = listener
        )
    }

    /**
     * Kept so onConfirmClick can hide the guide after it was inflated.
     */
    private var guideView: View? = null

    /**
     * An inflated ViewStub leaves the hierarchy, so later calls find no stub and do not inflate
     * the guide again.
     */
    fun showGuide() {
        val view = this.view
        val searchTipsVs: ViewStub? = view?.findViewById(R.id.guideViewStub)
        if (searchTipsVs != null) {
            val guide: View = searchTipsVs.inflate()
            guide.setOnClickListener { removeViewFromParent(it) }
            guideView = guide
        }
    }

    /**
     * 拉起媒体选择页面
     */
    private fun launchPicker(requestCode: Int) {
        //拉起mediapicker
        val cb = EditorServices.getImagePicker()
        // The requestCode (1001, 1002 or 1003) comes back through onActivityResult.
        cb?.onEditorResultWithScale(this@SegmentFragment, 3,
            false, 0, true, -1f, "",
            listOf(true), requestCode)
    }

    /**
     * 确定按钮被点击
     */
    private fun onConfirmClick(view: View?) {
        guideView?.visibility = View.GONE
        // With no selected item, confirm does nothing and no analytics event is sent.
        val selectedItem: ItemRecord = segmentViewModel.getSelectedSegment() ?: return
        exportSegmentFromFragment(selectedItem, 1)//抠图
        //埋点
        AnalyticsHolder.onEvent("DavinciSegmentExportClick")
    }

    /**
     * 取消按钮被点击
     */
    private fun onCloseClick(view: View?) {
        discardChanges()
    }

    /**
     * 进入选择图片或相机页面
     */
    fun launchAddPicture(from: String) {
        val value: List<ItemRecord>? = segmentViewModel.getSegmentsLiveData().value
        val size: Int = value?.size ?: 0
        // The limit counts existing items, e.g. with 10 items the toast is shown and no picker
        // opens.
        if (size >= 10) {
            Toast.makeText(appContext, "Support up to 10 pictures",Toast.LENGTH_LONG).show()
            return
        }
        // "1" maps to 1001 (album) and anything else to 1002 (camera); the adapter's add button
        // passes "2".
        if ("1" == from) {
            launchPicker(1001)
        } else {
            launchPicker(1002)
        }
    }

    /**
     * 在Activity回调处理中，点击相册或相机按钮后的回调处理
     *
     * @param requestCode        请求码
     * @param resultCode        结果码
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1001 and 1002 add a new item; 1003 replaces the item recorded in replacingSegment.
        when(requestCode){
            1001,1002 -> {
                val cb = EditorServices.getImagePicker() ?: return
                //添加新图
                val current: String? = cb.parseResultText(requestCode, resultCode, data)
                //type {1相册 2拍照}
                val from = if (requestCode == 1001) "1" else "2"
                val cancel: String
                if (current != null) {
                    // Only album results trigger onActivityEnter.
                    if (requestCode == 1001) {
                        EditorServices.getFragmentFactory()?.onActivityEnter(requireActivity())
                    }
                    //用户选了图
                    cancel = "1"
                    //添加新图
                    addOrReplaceSegmentItem(current, null)
                } else {
                    // Nothing was picked, so the page returns to the editor.
                    cancel = "0"
                    //返回编辑
                    discardChanges()
                }

                //埋点统计
                val map = HashMap<String, String>()
                // key1 is the source ("1" album, "2" camera) and key2 whether an image was picked.
                map["key1"] = from
                map["key2"] = cancel
                AnalyticsHolder.logEventMap("DavinciLocalCutClick", map)
            }
            1003 -> {
                val cb = EditorServices.getImagePicker() ?: return
                val current: String? = cb.parseResultText(requestCode, resultCode, data)
                //拉完图后
                if (current != null) {
                    val seg: ItemRecord? = segmentViewModel.getSelectedSegmentLiveData().value
                    if (seg != null) {
                        // Clearing `source` forces a new mask, since the old mask belongs to the
                        // previous image.
                        seg.source = null
                        seg.name = current
                    }
                    adapter.selectedItem = seg
                    // replacingSegment was stored in onReplaceClick and is cleared after use; if
                    // it is null, the pick is added as a new item.
                    addOrReplaceSegmentItem(current, segmentViewModel.replacingSegment)
                    segmentViewModel.replacingSegment = null
                }
            }
        }
    }

    /**
     * 选择替换图片
     */
    private fun  onReplaceClick(view: View?) {
        StatsDispatcher.getInstance().onEventWithLabel("ReplacePic", "")
        // Remembers the target item across the picker round trip, during which the selection could
        // change.
        segmentViewModel.replacingSegment = segmentViewModel.getSelectedSegment()
        launchPicker( 1003)
        AnalyticsHolder.onEvent("DavinciSegmentReplaceBtnClick")
    }

    /**
     * 配置抠图列表
     */
    private fun onSegmentListChanged(segmentItems: ArrayList<ItemRecord>?) {
        // Copies into a new list, so the adapter gets a fresh instance rather than the view
        // model's own list.
        val nList : ArrayList<ItemRecord> = ArrayList()
        if (segmentItems != null) {
            nList.addAll(segmentItems)
        }
        adapter.submitList(nList)
        // Removing the last item sends the user back to the editor.
        if (nList.isEmpty()) {
            discardChanges()
        }
    }

    /**
     * 更改当前抠图选项
     */
    private fun onSegmentItemChanged(selectedItem: ItemRecord?) {
        var isSuccess = false
        adapter.selectedItem = selectedItem
        // Both a selection and an existing image file are needed; otherwise the view is blanked
        // below.
        if (selectedItem != null && selectedItem.name != null && File(selectedItem.name).exists()) {
            gestureImageView.clearMaskBitmap()
            gestureImageView.setImageURI(Uri.fromFile(File(selectedItem.name)))
            gestureImageView.reset()
            // A stored mask file is reused; without one a new mask is requested.
            if (selectedItem.source != null && File(selectedItem.source).exists()) {
                val decodeFile = BitmapDecoder.decode(appContext, selectedItem.source)
                gestureImageView.initMask(decodeFile)
            } else {
                requestMask(selectedItem)
            }
            // Strokes are restored after the mask is set, so they apply on top of it.
            restoreMaskState(selectedItem)
            //涂抹面板
            gestureImageView.setMaskMode(toolFragment.getEraserFlag() == 1)
            isSuccess = true
        }
        if (!isSuccess) {//失败
            gestureImageView.clearMaskBitmap()
            gestureImageView.setImageBitmap(null as Bitmap?)
        }
    }

    /**
     * 初始化recyclerView
     */
    private fun setupRecyclerView() {
        // commitAllowingStateLoss lets the transaction go through even after state was saved, at
        // the cost of it not being restored.
        childFragmentManager
            .beginTransaction()
            .replace(R.id.editToolLayout, toolFragment, "segment_tool_frag_tag")
            .commitAllowingStateLoss()

        gestureImageView.setZoomViewShape(0)

        // Horizontal strip of picked images using the lazy adapter.
        recyclerView.layoutManager = LinearLayoutManager(appContext, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
    }

    /**
     * 绑定点击事件
     */
    private fun bindListeners() {
        closeSegmentIv.setOnClickListener { view -> onCloseClick(view) }
        confirmSegmentIv.setOnClickListener { view -> onConfirmClick(view) }
        replaceSegmentBtn.setOnClickListener { view -> onReplaceClick(view) }
        adapter.listener = (object : SegmentAdapter.OnSegmentClickListener {
            override fun onItemClick(segmentItem: ItemRecord, type: Int) {
                // Type 1 is the add button; any other type selects the tapped item.
                if (type == 1) {//点击添加按钮
                    //拉起mediaFragment
                    val map = HashMap<String, String>()
                    map["key1"] = "autocut"
                    StatsDispatcher.getInstance().onEventWithMap("AddPic", "", map)

                    launchAddPicture("2")//选择图片
                } else {//选择item项
                    // Strokes of the item being left are saved before switching.
                    saveMaskState()//保存当前涂抹状态
                    if (gestureImageView.hasChanged()) {//如果已经更改
                        // "Yes" exports the current item without switching; "no" selects the
                        // tapped item and drops the changed flag.
                        showApplyDialog { _: DialogInterface, _: Int ->
                            segmentViewModel.selectSegment(segmentItem)
                            gestureImageView.setHasChanged(false)
                        }
                        return
                    }
                    segmentViewModel.selectSegment(segmentItem)
                }
            }
        })

        with(segmentViewModel) {
            // Both observers follow the view lifecycle and drive onSegmentListChanged and
            // onSegmentItemChanged.
            getSegmentsLiveData().observe(viewLifecycleOwner, Observer { segmentItems ->//同步抠图结果列表
                onSegmentListChanged(segmentItems)
            })
            getSelectedSegmentLiveData().observe(viewLifecycleOwner, Observer { selectedItem ->//选中项目同步
                onSegmentItemChanged(selectedItem)
            })
        }

        //设置手势监听
        toolFragment.initSegmentOperateListener(this)
        gestureImageView.setICallback(toolFragment)
    }

    /**
     * 结束画笔模式
     */
    override fun onPaintMode() {
        // Paint mode turns mask mode off; eraser mode turns it on.
        gestureImageView.setMaskMode(false)
    }

    /**
     * 橡皮模式
     */
    override fun onEraserMode() {
        gestureImageView.setMaskMode(true)
    }

    /**
     * 橡皮笔触宽度
     */
    override fun onPaintSizeChanged(size: Int) {
        gestureImageView.setMaskPaintWidth(size)
    }

    /**
     * 撤销操作
     */
    override fun onUndo() {
        gestureImageView.undo()
    }

    /**
     * 重做操作
     */
    override fun onRedo() {
        gestureImageView.redo()
    }
}
