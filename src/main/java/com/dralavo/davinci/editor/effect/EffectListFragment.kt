/*
 * Shows a horizontally scrolling, paged list of effect materials for one category and applies the
 * tapped material to the image on the main timeline track. Once the view exists, it wires
 * listeners and requests page 1. Each result from EffectListViewModel flows through
 * onMaterialLoaded, which fills the adapter and sets the load-more state. A tap passes through a
 * lock check and then goes to handleItemClick, which shows a loading dialog. handleInputBean then
 * routes the material by kind: kinds 1 and 3 go to SerEffectHelper, kind 2 goes to the local
 * processor, and the completion paths execute editor commands through CommandManager and mark the
 * item selected. Shared state is currentPage, the loading flag and adapter.selectedItem;
 * effect-add and resource-replace timeline events also close the loading dialog.
 */
package com.dralavo.davinci.editor.effect

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.stats.StatsDispatcher
import app.ui.dismissLoading
import app.ui.showLoading
import com.ai.material.videoeditor3.ui.component.InputImageComponent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.EditActViewModel
import com.dralavo.davinci.editor.cmd.PortraitReplaceCmd
import com.dralavo.davinci.editor.cmd.SerEmbedEffectCmd
import com.dralavo.davinci.editor.cmd.SerEmbedFilterCmd
import com.dralavo.davinci.editor.effect.adapter.EffectListAdapter
import com.dralavo.davinci.editor.module.CuteViewModel
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.pojo.MaterialList
import com.dralavo.davinci.editor.pojo.track.TimelineTrackConfig
import com.dralavo.davinci.editor.pojo.track.TrackInfo
import com.dralavo.davinci.editor.segment.SegmentViewModel
import com.dralavo.davinci.editor.template.SerEffectHelper
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.editor.timeline.TimelineUpdateListener
import com.dralavo.davinci.editor.timeline.UpdateDesc
import com.dralavo.davinci.editor.timeline.UpdateType
import com.dralavo.davinci.editor.util.EffectParser
import com.dralavo.davinci.editor.util.getMaterialKind
import com.dralavo.davinci.editor.util.processEmbedMaterial
import com.dralavo.davinci.editor.viewmodel.CommonViewModel
import com.dralavo.davinci.widget.DeLoadMoreView
import com.dralavo.widget.MultiStatusView
import com.fenlatra.net.Rsp
import com.xdavinci.config.AdConfigUtil
import command.CommandManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog

/**
 * Registers itself as a timeline listener in initListeners and unregisters in onDestroy.
 */
class EffectListFragment : Fragment(), TimelineUpdateListener {

    companion object {
        private const val CATEGORY_TYPE = "category_type"
        private const val SHOW_LOCAL_TYPE = "show_local_entry"

        /**
         * Stores both values in the fragment arguments so they are restored with the fragment;
         * onCreate reads them back, and fetchPage needs the category.
         */
        @JvmStatic
        fun createInstance(categoryType: String, showLocalEntry: Boolean) =
            EffectListFragment().apply {
                arguments = Bundle().apply {
                    putString(CATEGORY_TYPE, categoryType)
                    putBoolean(SHOW_LOCAL_TYPE, showLocalEntry)
                }
            }
    }

    //本地素材处理
    private var localProcessor = EffectLocalProcessor()

    /**
     * Created in onCreate, so handleInputBean and the server paths require onCreate to have run.
     */
    private lateinit var inputImageComponent: InputImageComponent

    /**
     * Inflated on its own in onCreateView and shown only as the adapter's empty view; the paging
     * code switches it between status codes 0, 1 and 2.
     */
    private var statusView: MultiStatusView? = null

    private var categoryType: String? = null

    /**
     * Scoped to this fragment, while the view models below are activity-scoped and shared with the
     * rest of the editor.
     */
    val effectListViewModel by viewModels<EffectListViewModel>()

    val editActViewModel: EditActViewModel by activityViewModels()

    val cuteViewModel: CuteViewModel by activityViewModels()

    /**
     * Scoped to this fragment and created on first use, which is the first report in
     * handleItemClick.
     */
    private val _commonViewModel by lazy {
        ViewModelProvider(this)[CommonViewModel::class.java]
    }

    val segmentViewModel: SegmentViewModel by activityViewModels()

    val adapter = EffectListAdapter(this)

    /**
     * Resolved in onAttach and used to toggle interactivity around a tap on a locked or unlocked
     * item.
     */
    private var host: EffectPanelHost? = null

    interface EffectPanelHost {
        fun setInteractive(b: Boolean)
    }

    /**
     * 1-based number of the page most recently requested; it is rolled back when a later page
     * fails, and onDestroyView resets it to 1 so a new view starts over.
     */
    private var currentPage: Int = 1
    private val effectParser = EffectParser()


    private val TAG = "EffectListFragment"

    /**
     * A parent fragment implementing EffectPanelHost is preferred over the activity; if neither
     * implements it, attaching fails with a RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        val parent = parentFragment
        host = when {
            parent is EffectPanelHost -> parent
            context is EffectPanelHost -> context
            else -> throw RuntimeException(
                "$parent or $context must implementation ${EffectPanelHost::class.java.name}"
            )
        }

        // The parser's root directory must be set before any material is parsed, which happens
        // only after a tap.
        effectParser.setRootDir(editActViewModel.effectDir)
    }

    /**
     * For a non-empty list, page 1 replaces the old items and later pages append. When the list is
     * empty, load-more fails and a later page number is rolled back. When data is null, load-more
     * fails, status 2 shows only if page 1 left the list empty, and the page is rolled back. A
     * null rsp changes nothing, including the loading flag.
     */
    private fun onMaterialLoaded(rsp: Rsp<MaterialList>?) {
        rsp?.let {
            if (rsp.data != null) {
                if (!rsp.data!!.list.isNullOrEmpty()) {
                    if (currentPage == 1) {
                        if (!rsp.data!!.list.isNullOrEmpty()) {
                            adapter.data.clear()
                        } else {
                            statusView?.setStatus(0)
                        }
                    }
                    adapter.data.addAll(rsp.data!!.list!!)
                    //判断是否达到最大页码
                    if (currentPage >= rsp.data!!.totalPageCount!!) {
                        adapter.loadMoreEnd()
                    } else {
                        adapter.loadMoreComplete()
                    }
                } else {
                    adapter.loadMoreFail()
                    if (currentPage == 1) {
                        statusView?.setStatus(0)
                    } else {
                        // For example, fetchPage(3) sets currentPage to 3; if that page comes back
                        // empty, it drops to 2 so the next load-more asks for page 3 again.
                        currentPage--
                    }
                }
            } else {
                adapter.loadMoreFail()
                if (currentPage == 1 && adapter.data.isEmpty()) {
                    statusView?.setStatus(2)
                }
                if (currentPage > 1) {
                    currentPage--
                }
            }
            adapter.notifyDataSetChanged()
            // Clearing the flag lets the next fetchPage call through.
            loading = false
        }
    }

    /**
     * Set by fetchPage and cleared only by onMaterialLoaded, so only one page request is in flight
     * at a time.
     */
    private var loading = false

    private fun initListeners() {
        // A null result is replaced by an empty Rsp, so it takes the data-null failure branch
        // instead of being ignored.
        effectListViewModel.resultLiveData.observe(viewLifecycleOwner) { onMaterialLoaded(it ?: Rsp()) }
        // When the activity-wide item changes to a different one, this list drops its own
        // highlight, so at most the matching list keeps a selection.
        editActViewModel.itemLiveData.observe(viewLifecycleOwner) { item ->
            adapter.selectedItem?.let {
                if (it != item) {
                    adapter.selectedItem = null
                    adapter.notifyDataSetChanged()
                }
            }
        }

        adapter.setOnItemClickListener { adapter, view, position ->
            onEffectItemClicked(adapter, view, position)
        }

        // Each load-more request asks for the page after the current one; fetchPage's loading flag
        // drops repeats.
        adapter.setOnLoadMoreListener(
            { fetchPage(currentPage + 1) },
            view?.findViewById<RecyclerView>(R.id.recyclerView)
        )

        TimelineUpdateDispatcher.addListener(this)
    }

    /**
     * Adding or replacing an effect on the timeline ends the wait started in handleItemClick, on
     * the main thread.
     */
    override fun onTimelineUpdated(updateDesc: UpdateDesc) {
        when (updateDesc.updateType) {

            UpdateType.EffectAddDo,
            UpdateType.EffectResReplace,
            -> {
                lifecycleScope.launch(Dispatchers.Main) {
                    this@EffectListFragment.dismissLoading()
                }
            }

            else -> {}
        }

    }

    /**
     * Ignores out-of-range positions and re-taps on the selected item. For a locked item, unless
     * ads are disabled, it reads the unlock flag; if the item is not yet unlocked, it stores a
     * completion callback on editActViewModel instead of applying the effect. That callback
     * applies the item, records "Effect<id>" as true so later taps skip the lock, marks the item
     * watched and refreshes its row.
     */
    fun onEffectItemClicked(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (position in 0 until this.adapter.data.size) {
            val item = this.adapter.data[position]
            if (item != null && item == this.adapter.selectedItem) {
                KLog.i(TAG, "the same effect click event")
            } else {
                item?.let {
                    if (it.hadLock() && !AdConfigUtil.isAdDisabled()) { //有锁且需看广告解锁
                        // Locked items without an id are ignored.
                        it.id?.let { id ->
                            checkItemUnlocked(id.toInt()) { unlocked ->
                                host?.setInteractive(!unlocked)
                                if (unlocked) {
                                    handleItemClick(it)
                                } else {
                                    editActViewModel.completionCallback = {
                                        handleItemClick(it)
                                        cuteViewModel.selectedMap["Effect${it.id}"] = true
                                        it.hadWatchAd()
                                        this.adapter.notifyItemChanged(position)
                                    }
                                }
                            }
                        }
                    } else {
                        host?.setInteractive(false)
                        handleItemClick(it)
                    }
                }
            }
        }
    }

    /**
     * Requests a page only when no request is pending, shows status 1, and records the page as
     * current once the request is issued.
     */
    private fun fetchPage(page: Int) {
        if (loading) {//加载拦截
            return
        }
        loading = true
        statusView?.setStatus(1)
        // Uses material type "Effect" and a page size of 10. categoryType must be non-null here:
        // onCreate turns a missing key into an empty string, but leaves it null when the fragment
        // has no arguments.
        effectListViewModel.loadEffectList("Effect", page, 10, categoryType!!)
        currentPage = page
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The show-local-entry value is read here but not stored.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            categoryType = it.getString(CATEGORY_TYPE) ?: ""
            it.getBoolean(SHOW_LOCAL_TYPE)
        }

        var errorInfo: String? = null
        // An empty category is only recorded as a Crashlytics custom key; creation continues.
        if (TextUtils.isEmpty(categoryType)) {
            errorInfo = "categoryType is isEmpty"
            FirebaseCrashlytics.getInstance().setCustomKey("categoryType", errorInfo)
        }

        inputImageComponent = InputImageComponent(requireActivity(), null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Not attached to the container here; it reaches the screen through adapter.setEmptyView
        // in onViewCreated.
        statusView = inflater.inflate(
            R.layout.de_status_view, container, false
        ) as MultiStatusView

        return inflater.inflate(R.layout.de_fragment_effect_list, container, false)
    }

    /**
     * The empty view and load-more view are set before the adapter is attached to the
     * RecyclerView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        statusView?.setStatus(0)
        adapter.setEmptyView(statusView)

        adapter.setLoadMoreView(DeLoadMoreView())

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)

        recyclerView.layoutManager =
            LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)

        recyclerView.adapter = adapter

        // Must run after the RecyclerView is set up, because the load-more listener looks it up
        // through the fragment's view and the observers need viewLifecycleOwner.
        initListeners()

        fetchPage(currentPage)

    }

    /**
     * Answers synchronously from the activity-scoped map under the key "Effect<id>"; a missing or
     * null entry counts as locked.
     */
    private fun checkItemUnlocked(id: Int, listener: (Boolean) -> Unit) {
        val unlocked = cuteViewModel.selectedMap["Effect$id"] as Boolean? ?: false //看过广告
        listener.invoke(unlocked)
    }

    override fun onDestroy() {
        super.onDestroy()
        TimelineUpdateDispatcher.removeListener(this)//要谨记去掉用
    }

    /**
     * lifecycleScope launches on the main dispatcher by default, so the adapter is changed on the
     * main thread.
     */
    fun clearEffectSelect() {
        lifecycleScope.launch {
            adapter.selectedItem = null
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Shows the loading dialog, and a dialog callback of type 4 sets the local processor's
     * cancelled flag. It applies the material only if it has at least one input bean and a
     * timeline track config exists; otherwise it dismisses the dialog at once. On success, the
     * callback selects the item, publishes it to editActViewModel, refreshes the list and closes
     * the dialog; onCancel does nothing.
     */
    private fun handleItemClick(item: MaterialItem) { //处理特效

        showLoading { type ->

            if (type == 4) {
                localProcessor.cancelled = true
            }
        }

        val pic = item.extra?.inputBeans?.firstOrNull()

        if (pic != null) {

            // dismissLoading returns Unit, so this both closes the dialog and leaves the method.
            val trackConfig = TimelineUpdateDispatcher.trackConfig ?: return dismissLoading()

            editActViewModel.selectedIndex = 3

            val eventMap = HashMap<String, String>()
            // A missing id is sent as an empty string in the stats event and as 0 in the report
            // below.
            eventMap["key1"] = item.id?.toString() ?: ""
            //获取埋点实例并统计
            StatsDispatcher.getInstance()
                .onEventWithMap("EffectChange", "", eventMap)

            _commonViewModel.report(
                "makeMaterial",
                mapOf("id" to listOf(item.id?.toInt() ?: 0), "act" to 0)
            )

            KLog.d(TAG, "handleItemClick ${pic.mediaId}")
            //特效处理
            handleInputBean(trackConfig, item, object : EffectCallback {
                override fun onComplete() {
                    lifecycleScope.launch(Dispatchers.Main) {
                        adapter.selectedItem = item
                        editActViewModel.postItem(item)
                        adapter.notifyDataSetChanged()
                        this@EffectListFragment.dismissLoading()
                    }
                }

                override fun onCancel() {}
            })
        } else {
            dismissLoading()
        }
    }

    /**
     * Requires a current image path and a main track with a non-empty trackDir; if any is missing,
     * it closes the loading dialog and stops. getMaterialKind picks the route.
     */
    private fun handleInputBean(
        trackConfig: TimelineTrackConfig,
        item: MaterialItem,
        callback: EffectCallback?,
    ) {

        editActViewModel.currImgPath ?: return dismissLoading()

        val trackInfo = trackConfig.findFirstMainTrack()
        if (trackInfo == null) {
            KLog.e(TAG, "bgTrackInfo is null")
            dismissLoading()
            return
        }
        if (TextUtils.isEmpty(trackInfo.trackDir)) {
            KLog.e(TAG, "bgTrackInfo.trackDir is empty")
            dismissLoading()
            return
        }

        // Any other kind is not applied and the loading dialog is dismissed.
        when (getMaterialKind(item)) { // 1、3 走服务端处理；2 走端上处理
            // The helper runs on the IO dispatcher; trackDir and resPath must be non-null. Its
            // result goes to effectServerCommand.
            1 -> {
                lifecycleScope.launch(Dispatchers.IO) {
                    SerEffectHelper.start(
                        this@EffectListFragment,
                        editActViewModel,
                        inputImageComponent,
                        item,
                        trackInfo.trackDir!!,
                        trackInfo.resPath!!,
                        object : SerEffectHelper.ResultCallback {
                            override fun onResult(serverOutPath: String, backupPortraitPath: String) {
                                effectServerCommand(item, trackInfo, serverOutPath, backupPortraitPath, callback)
                            }
                        }, editActViewModel.transforming
                    )
                }
            }

            // Same helper call as kind 1, but the result is applied as an embedded effect or
            // filter through effectServerEmbedCommand.
            3 -> {
                lifecycleScope.launch(Dispatchers.IO) {
                    SerEffectHelper.start(
                        this@EffectListFragment,
                        editActViewModel,
                        inputImageComponent,
                        item,
                        trackInfo.trackDir!!,
                        trackInfo.resPath!!,
                        object : SerEffectHelper.ResultCallback {
                            override fun onResult(serverOutPath: String, backupPortraitPath: String) {
                                effectServerEmbedCommand(
                                    item,
                                    trackInfo,
                                    serverOutPath,
                                    backupPortraitPath,
                                    callback
                                )
                            }
                        }, editActViewModel.transforming
                    )
                }
            }

            // Processed on the device. The shared processor is rewired with this fragment's
            // objects before each run, and only the first input bean is used.
            2 -> {        //端上处理
                val currInputBeanList = item.extra?.inputBeans
                if (currInputBeanList.isNullOrEmpty()) {
                    KLog.i(TAG, "currInputBeanList isEmpty")
                    return
                }
                val pic = currInputBeanList.first()
                localProcessor.fragment = this
                localProcessor.imageComponent = inputImageComponent
                localProcessor.editViewModel = editActViewModel
                localProcessor.parser = effectParser
                localProcessor.process(item, pic, callback)
            }

            else -> dismissLoading()
        }
    }

    /**
     * The returned path is relative and is joined to trackDir by plain concatenation. For example,
     * "/work/track/" + "out.png" gives "/work/track/out.png", so the separator must come from one
     * side.
     */
    private fun effectServerCommand(
        item: MaterialItem,
        trackInfo: TrackInfo,
        serverPicAbsPath: String,
        backupPortraitPath: String,
        callback: EffectCallback?,
    ) {
        lifecycleScope.launch(Dispatchers.IO) {
            val absServerPicAbsPath =
                trackInfo.trackDir + serverPicAbsPath//转成绝对路径

            // The selected segment now points at the new image and loses its previous type.
            segmentViewModel.selectedSegmentValue?.run {
                name = absServerPicAbsPath
                type = null
            }

            KLog.d(
                TAG,
                "effect_server handle complete serverPicAbsPath $absServerPicAbsPath"
            )

            // Replaces the portrait with the server image and passes the backup path along with
            // it.
            CommandManager.execute(
                PortraitReplaceCmd(
                    absServerPicAbsPath, backupPortraitPath
                )
            )
            editActViewModel.getMaterialValue()?.currEffectItem = item

            callback?.onComplete()
        }
    }

    /**
     * Filter materials are parsed into filter info and applied with SerEmbedFilterCmd. Other
     * materials first go through processEmbedMaterial and are then applied with SerEmbedEffectCmd.
     * The callback fires only after the command has executed.
     */
    private fun effectServerEmbedCommand(
        item: MaterialItem,
        trackInfo: TrackInfo,
        serverPicAbsPath: String,
        backupPortraitPath: String,
        callback: EffectCallback?,
    ) {
        lifecycleScope.launch(Dispatchers.IO) {
            val absServerPicAbsPath =
                trackInfo.trackDir + serverPicAbsPath//转成绝对路径
            KLog.d(
                TAG,
                "effect_server handle complete serverPicAbsPath $absServerPicAbsPath"
            )

            val currInputBeanList = item.extra?.inputBeans
            if (currInputBeanList.isNullOrEmpty()) {
                KLog.i(TAG, "currInputBeanList isEmpty")
                return@launch
            }
            val currInputBean = currInputBeanList.first()

            val materialPath = effectParser.getEmbedEffectRelativePath(trackInfo.trackDir!!, item)
            val materialDir = EffectParser.embedDirName(item)
            // Plain concatenation again, for example "dir/" + "out.png" gives "dir/out.png"; only
            // the filter branch uses it.
            val fullMaterialDir = materialDir + serverPicAbsPath

            if (item.extra?.effectTag == "filter") {
                // If the material cannot be parsed into filter info, no command runs and only the
                // loading dialog is closed, on the main thread.
                lifecycleScope.launch(Dispatchers.IO) {
                    val info = effectParser.parseFromMaterial(item)
                    info?.let {
                        CommandManager.execute(
                            SerEmbedFilterCmd(fullMaterialDir, it)
                        )
                        callback?.onComplete()
                    }
                    if (info == null) {
                        lifecycleScope.launch(Dispatchers.Main) {
                            this@EffectListFragment.dismissLoading()
                        }
                    }
                }
            } else {
                // The command and completion run inside the callback given to
                // processEmbedMaterial, so they wait until that step finishes. The embedFace and
                // embedWithoutMask flags are treated as false when absent.
                processEmbedMaterial(
                    this@EffectListFragment,
                    inputImageComponent,
                    effectParser,
                    trackInfo,
                    item,
                    currInputBean
                ) { digest ->
                    CommandManager.execute(
                        SerEmbedEffectCmd(
                            serverPicAbsPath,
                            backupPortraitPath,
                            materialDir,
                            materialPath,
                            item.extra?.embedFace == true,
                            item.extra?.embedWithoutMask == true,
                            currInputBean.needSegmentMask,
                        )
                    )
                    editActViewModel.getMaterialValue()?.currEffectItem = item
                    callback?.onComplete()
                }
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Only the page number is reset; the adapter survives the view, and a successful non-empty
     * reload of page 1 clears its old items.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        currentPage = 1
    }
}
