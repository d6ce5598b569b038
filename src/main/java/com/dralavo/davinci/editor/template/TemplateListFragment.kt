/*
 * Shows one category's templates in a horizontal, paged list and applies the chosen template to
 * the editor. After onCreate reads the arguments, onViewCreated sets up the list, registers the
 * observers and requests the first page. Each response from templateViewModel goes through
 * handleMaterialList, which fills the adapter, sets the load-more state and may auto-select the
 * current material once. A click passes a lock check and then goes to selectItem, and
 * executeMaterial parses the track config on IO and hands it to the editor view model or
 * ItemClickProcessor. executeTemplate, called from outside, either runs the material in full or,
 * when the dispatcher already holds a track config, replaces through ReplaceProcessor;
 * currentPage, isLoading, currentItem and pendingAutoExecute carry state between these paths.
 */
package com.dralavo.davinci.editor.template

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
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralavo.davinci.DavinciStep
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.EditActViewModel
import com.dralavo.davinci.editor.effect.EffectCallback
import com.dralavo.davinci.editor.module.CuteViewModel
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.pojo.MaterialList
import com.dralavo.davinci.editor.template.adapter.TemplateListAdapter
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.editor.timeline.TimelineUpdateListener
import com.dralavo.davinci.editor.timeline.UpdateDesc
import com.dralavo.davinci.editor.timeline.UpdateType
import com.dralavo.davinci.editor.util.TemplateTrackParser
import com.dralavo.davinci.editor.viewmodel.CommonViewModel
import com.dralavo.davinci.widget.DeLoadMoreView
import com.dralavo.widget.MultiStatusView
import com.fenlatra.net.Rsp
import com.xdavinci.config.AdConfigUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog

/**
 * The fragment is registered with TimelineUpdateDispatcher in initListeners and removed in
 * onDestroy, so it keeps getting timeline updates after its view is gone, until the fragment
 * itself is destroyed.
 */
class TemplateListFragment : Fragment(), TimelineUpdateListener {

    private val tag: String = "TemplateListFragment"

    private val templateViewModel : TemplateListViewModel by viewModels()

    private val editActViewModel : EditActViewModel by activityViewModels()
    private val cuteViewModel : CuteViewModel by activityViewModels()

    /**
     * Scoped to this fragment through ViewModelProvider(this), unlike the activity-scoped models
     * above, and used here only to send the makeMaterial report.
     */
    private val commonViewModel : CommonViewModel by lazy {
        ViewModelProvider(this).get(
            CommonViewModel::class.java
        )
    }

    /**
     * Inflated apart from the fragment layout and used as the adapter's empty view; it is set to 1
     * when a load starts, 0 on an empty result and 2 when a failed first page leaves the list
     * empty.
     */
    var statusView : MultiStatusView? = null
    private var categoryType : String? = null
    /**
     * Blocks overlapping loadPage calls; only handleMaterialList clears it, so until a response
     * arrives no further page can be requested.
     */
    private var isLoading: Boolean = false
    private var appendItemToFirst: Boolean = false

    private val adapter = TemplateListAdapter(this)

    /**
     * Holds the page last requested rather than the last one received; it drops back by one on a
     * failed load and returns to 1 in onDestroyView.
     */
    var currentPage: Int = 1

    private var replaceProcessor : ReplaceProcessor = ReplaceProcessor()

    private val trackParser : TemplateTrackParser = TemplateTrackParser()

    /**
     * 合成模板默认点击事件及模型替换
     */
    private var templateHelper : ItemClickProcessor = ItemClickProcessor()

    private lateinit var component : InputImageComponent

    private var listener : TemplateActionListener? = null

    /**
     * The editor's current material, kept only when its type lists this fragment's category; it
     * drives the first selection and the auto-scroll.
     */
    private var currentItem: MaterialItem? = null

    // autoExecute's impl
    private var pendingAutoExecute: Boolean? = null

    companion object {

        /**
         * @param categoryType String
         * @param appendItemToFirst Boolean
         * @param autoExecute Boolean
         * @return TemplateListFragment
         */
        @JvmStatic
        fun newInstance(
            categoryType: String,
            appendItemToFirst: Boolean,
            autoExecute: Boolean,
        ): TemplateListFragment {
            // The argument keys written here must match the ones onCreate reads back.
            val fragment = TemplateListFragment()
            fragment.arguments = Bundle().apply {
                putString("category_type", categoryType)
                putBoolean("append_item_to_first", appendItemToFirst)
                putBoolean("auto_execute", autoExecute)
            }
            return fragment
        }
    }

    override fun onTimelineUpdated(updateDesc: UpdateDesc) {
        when(updateDesc.updateType){
            UpdateType.TemplateInit->{
                // Together with the null-config branch of executeMaterial, this posts false to
                // firstLoad, undoing the true that executeMaterial posts when it starts.
                lifecycleScope.launch(Dispatchers.Main) {
                    this@TemplateListFragment.dismissLoading()
                    cuteViewModel.firstLoad.postValue(false)
                }
            }
            else -> {}
        }
    }

    interface TemplateActionListener {
        fun onMaterialReady(item : MaterialItem, file: File?)
        fun setLockVisible(visible: Boolean)
    }

    private fun loadPage(page: Int) {
        if (isLoading) return
        isLoading = true
        statusView?.setStatus(1)
        // Pages hold 20 items; categoryType!! throws only when the fragment has no arguments,
        // because onCreate turns a missing key into an empty string.
        templateViewModel.loadTemplateList(
            "Template",
             page, 20, categoryType!!
        )
        // Set before the response comes back, so handleMaterialList compares the reply against the
        // requested page number.
        currentPage = page
    }

    private fun scrollToCurrentItem(it: Rsp<MaterialList>) {
        // Runs after every list response but acts only once: the flag moves from false to true
        // before the lookup, so a later page never scrolls or selects again.
        if (pendingAutoExecute == false) {
            pendingAutoExecute = true
            val list = adapter.data
            val currentId = currentItem?.id
            val foundIndex = indexOfItem(list, currentId)
            // A missing id or an id not yet loaded gives -1, which skips the scroll and the
            // selection without retrying on a later page.
            if (foundIndex >= 0) {
                requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(foundIndex)
                val item = adapter.data[foundIndex]
                if (item != null) {
                    selectItem(item)
                }
            }
        }
    }

    private fun isTemplateUnlocked(id: Int, action : (Boolean) -> Unit) {
        // Looks up the key "Template" plus the id, for example "Template12"; a missing entry
        // counts as locked. The callback runs at once, on the calling thread.
        action(cuteViewModel.selectedMap["Template$id"]?:false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment that implements the interface wins over the host context; if neither
        // implements it, attaching fails with an exception.
        listener = when {
            parentFragment is TemplateActionListener -> {
                parentFragment as TemplateActionListener
            }
            context is TemplateActionListener -> {
                context
            }
            else -> {
                throw RuntimeException(
                    parentFragment.toString() + " or " +
                            context.toString() + " must implementation " +
                            TemplateActionListener::class.java.name
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.run {
            // A missing key becomes an empty string, but categoryType stays null when there are no
            // arguments at all.
            categoryType = getString("category_type") ?: ""
            appendItemToFirst = getBoolean("append_item_to_first")
            KLog.i(tag, "categoryType:  ${getString("category_type")}")
            KLog.i(tag, "ARG_AUTO_EXECUTE:  ${getBoolean("auto_execute")}")
            KLog.i(tag, "currMaterialItem  id:  ${editActViewModel.currMaterial?.id}")
            KLog.i(tag, "currMaterialItem type:  ${editActViewModel.currMaterial?.type}")
        // Only arms auto-execute; the selection itself happens in scrollToCurrentItem after the
        // first list response.
        if (getBoolean("auto_execute")) {
                pendingAutoExecute = false
            }
        }

        // Only records a Crashlytics key; loading goes ahead with the empty category.
        if (categoryType.isNullOrEmpty()) {
            FirebaseCrashlytics.getInstance()
                .setCustomKey("categoryType", "categoryType is isEmpty")
        }

        // One component for the fragment's lifetime, handed to both ItemClickProcessor and
        // ReplaceProcessor.
        component = InputImageComponent(requireActivity(), null)
        currentItem = matchCategory(editActViewModel.currMaterial)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflated here but not returned; onViewCreated attaches it to the adapter as the empty
        // view.
        statusView = inflater.inflate(
            R.layout.de_status_view, container, false
        ) as MultiStatusView

        return inflater.inflate(R.layout.de_fragment_template_list, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()

        TimelineUpdateDispatcher.removeListener(this)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts in state 0 before the first request switches it to 1 in loadPage.
        statusView?.setStatus(0)
        adapter.setEmptyView(statusView)
        adapter.setLoadMoreView(DeLoadMoreView())

        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager =
                LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
            adapter = this@TemplateListFragment.adapter
        }

        // Highlights the matching template before any page has loaded; null leaves no row
        // selected.
        adapter.selectedItem = currentItem

        initListeners()
        // After onDestroyView has reset currentPage, a recreated view reloads from page 1, and
        // that response clears the old adapter data.
        loadPage(currentPage)
    }

    private fun matchCategory(item: MaterialItem?): MaterialItem? {
        item?.type?.run {
            // An ASCII comma is used when one is present, otherwise the full-width comma. For
            // example, type "Hot,New" with category "New" matches, and type "Hot，New" is split on
            // the full-width comma.
            val separator: String = if (this.contains(",")) {
                ","
            } else {
                "，"
            }
            val splits: List<String> = this.split(separator)
            if (splits.isNotEmpty() && splits.contains(categoryType)) {
                return item
            }
        }
        return null
    }

    private fun executeMaterial(u: MaterialItem) {
        // The first-load flag stays true until a TemplateInit timeline update arrives or parsing
        // yields no config.
        cuteViewModel.firstLoad.postValue(true)
        lifecycleScope.launch(Dispatchers.IO) {
            trackParser.run {
                setRootDir(editActViewModel.templateDir)
                // Parsing runs on IO. A null track config skips the track work and the refresh,
                // and only clears the loading state.
                trackParser.parseFromMaterial(u)?.run trackConfig@{
                    // Only the first input bean is checked: with no bean or an empty file path the
                    // track is set up directly, otherwise ItemClickProcessor handles the image
                    // input.
                    val pojo = u.extra?.inputBeans?.firstOrNull()
                    if (pojo == null || TextUtils.isEmpty(pojo.filePath)) {
                        editActViewModel.initTrack(u, this)
                    } else {
                        templateHelper.run {
                            setFragment(this@TemplateListFragment)
                            setComponent(this@TemplateListFragment.component)
                            setTemplateParser(trackParser)
                            setEditActViewModel(this@TemplateListFragment.editActViewModel)
                            process(this@trackConfig, u)
                        }
                    }
                    // Redraws the list on the main thread once the track work has returned.
                    withContext(Dispatchers.Main) {
                        adapter.notifyDataSetChanged()
                    }
                } ?: withContext(Dispatchers.Main) {
                    this@TemplateListFragment.dismissLoading()
                    cuteViewModel.firstLoad.postValue(false)
                }
            }
        }
    }

    fun executeTemplate(): Boolean {
        // Does nothing unless the template list has loaded; otherwise it falls through to the
        // failure path at the end, which re-arms auto-execute.
        templateViewModel.materialLiveData.value?.data?.list?.run {
            currentItem = editActViewModel.currMaterial
            if (currentItem == null) {
                KLog.i(tag, "executeTemplate 3  1")
                return false
            }

            // No config in the dispatcher means no template has been built yet, so the material
            // runs in full; otherwise its content is swapped into the existing config.
            val trackConfig = TimelineUpdateDispatcher.trackConfig
            if (trackConfig == null) {

                if (currentItem == null) {
                    pendingAutoExecute = false

                    KLog.i(tag, "executeTemplate 4  1")
                    return false
                }
                KLog.i(tag, "executeTemplate 4  2")
                pendingAutoExecute = true

                executeMaterial(currentItem!!)
                return true

            } else {
                //执行替换
                currentItem ?: run {
                    KLog.i(tag, "executeTemplate 6")
                    return false
                }
                pendingAutoExecute = true

                replaceProcessor.run {
                    attachFragment(this@TemplateListFragment)
                    attachInputComponent(this@TemplateListFragment.component)
                    attachTemplateParser(this@TemplateListFragment.trackParser)
                    attachViewModel(this@TemplateListFragment.editActViewModel)
                }

                // Loading is dismissed only in onComplete; onCancel does nothing, so on a cancel
                // the loading indicator is left to other code.
                replaceProcessor.processReplace(trackConfig, currentItem!!, object : EffectCallback {
                    override fun onComplete() {
                        lifecycleScope.launch(Dispatchers.Main) {
                            this@TemplateListFragment.dismissLoading()
                        }
                    }

                    override fun onCancel() {
                    }
                }, object : DavinciStep(
                    skippable = if (editActViewModel.transformChanged) {
                        editActViewModel.transforming.not()
                    } else {
                        editActViewModel.transforming
                    }, cancelable = editActViewModel.transforming
                ) {
                    override fun onEnter() {
                        editActViewModel.transforming = this.cancelable
                        KLog.d(tag, "after redo, isHeadMask = ${this.cancelable}")
                    }

                    override fun onExit() {
                        editActViewModel.transforming = this.skippable
                        KLog.d(tag, "after undo, isHeadMask = ${this.skippable}")
                    }
                })
                return true
            }
        }
        KLog.i(tag, "executeTemplate 2")
        pendingAutoExecute = false
        return false
    }

    /**
     * Returns -1 for a null or negative id, or a null or empty list; otherwise the first row whose
     * id matches, which is -1 when none does.
     */
    private fun indexOfItem(list: List<MaterialItem?>?, id: Int?): Int {
        var index = -1
        if (id != null && id >= 0 && !list.isNullOrEmpty()) {
            index = list.indexOfFirst {
                it?.id == id
            }
        }
        return index
    }

    private fun selectItem(item: MaterialItem) {
        // Loading is shown here and dismissed later by the TemplateInit update, the null-config
        // branch or the replace callback.
        this@TemplateListFragment.showLoading()

        editActViewModel.selectedIndex = 1
        item.currentImgPath = editActViewModel.currImgPath

        // The listener gets the material and the current image file before the track work starts
        // on IO.
        listener?.onMaterialReady(item, File(editActViewModel.currImgPath))
        executeMaterial(item)
    }

    private fun initListeners() {
        //模板绑定视图
        editActViewModel.apply {
            // Clears the highlight when the editor's material changes to one outside this category
            // or with a different id, so only one fragment's list keeps a selection.
            materialLiveData.observe(viewLifecycleOwner) {
                val currentItem = adapter.selectedItem
                val matchCategory = matchCategory(it)
                if (matchCategory == null || (currentItem?.id != it?.id)) {
                    adapter.selectedItem = null
                    adapter.notifyDataSetChanged()
                }
            }
        }
        //模板加载成功后的回调
        templateViewModel.apply {
            materialLiveData.observe(viewLifecycleOwner) {
                // A null emission is passed on as a default Rsp rather than skipped.
                handleMaterialList(it ?: Rsp())
            }
        }

        adapter.run {
            setOnItemClickListener { _, _, position ->
                if (position in 0 until data.size) {
                    val item = data[position] as MaterialItem?
                    if (item != null && item == selectedItem) {
                        KLog.i(tag, "${this@TemplateListFragment.hashCode()} the same template click event $categoryType" )
                        return@setOnItemClickListener
                    }

                    editActViewModel.maskEnabled = true

                    selectedItem = item
                    notifyDataSetChanged()

                    editActViewModel.currMaterial = item

                    item?.let {
                        //判断类型是否锁定
                        if (it.hadLock() && !AdConfigUtil.isVip()) {
                            it.id?.let { it1 ->
                                isTemplateUnlocked(it1.toInt()){ unlocked ->
                                    listener?.setLockVisible(!unlocked)
                                    if (unlocked) {
                                        selectItem(item)
                                    } else {
                                        // Records the unlock in selectedMap, so later clicks on
                                        // this template pass the lock check straight away.
                                        editActViewModel.completionCallback = { //开始点击选择模板
                                            selectItem(item)
                                            cuteViewModel.selectedMap["Template${item.id}"] = true
                                            item.hadWatchAd()
                                            notifyDataSetChanged()
                                        }
                                    }
                                }
                            }
                        } else {
                            selectItem(it)
                            listener?.setLockVisible(false)
                        }

                        // The stats event and the report are sent for every non-null click,
                        // including a locked template whose selection is still waiting.
                        val map = hashMapOf("key1" to (it.id?.toString() ?: ""))
                        StatsDispatcher.getInstance().onEventWithMap("TempChange", "", map)
                        // report make material
                        commonViewModel.report("makeMaterial", mapOf(
                            "id" to (it.id?.toInt() ?: 0), "act" to 0
                        ))
                    }
                }
            }
            // Asks for the next page; the isLoading guard in loadPage drops it while a request is
            // still in flight.
            setOnLoadMoreListener({
                loadPage(currentPage + 1)
            }, requireView().findViewById<RecyclerView>(
                R.id.recyclerView
            ))
        }

        // Added in onViewCreated but removed only in onDestroy.
        TimelineUpdateDispatcher.addListener(this)
    }

    private fun handleMaterialList(it: Rsp<MaterialList>?) {
        it ?: return
        it.run {
            if (data != null) {
                // An empty page stops the spinner with loadMoreComplete rather than loadMoreEnd
                // and shows empty status 0.
                if (data?.list.isNullOrEmpty()) {
                    statusView?.setStatus(0)
                    adapter.loadMoreComplete()
                } else {
                    // Page 1 replaces the list; with appendItemToFirst, the editor's current
                    // material is put at the top before the page's items.
                    if (currentPage == 1) {
                        adapter.data.run {
                            clear()
                        }
                        if (appendItemToFirst) {
                            editActViewModel.getMaterialValue()?.let { adapter.data.run { add(it) } }
                        }
                    }
                    // When it is pinned first, entries with the current material's id are dropped
                    // so it is not listed twice. For example, if the current id is 7 and the page
                    // holds 5, 7 and 9, only 5 and 9 are added.
                    editActViewModel.getMaterialValue()?.takeIf { appendItemToFirst }?.let { current ->
                        adapter.data.addAll(data?.list?.filter { filter -> filter.id != current.id }
                            ?: emptyList())
                    } ?: adapter.data.addAll(data?.list ?: emptyList())

                    // totalPageCount!! throws when it is missing. For example, page 3 of 3 calls
                    // loadMoreEnd, while page 2 of 3 allows another load.
                    if (currentPage >= it.data!!.totalPageCount!!) {
                        adapter.loadMoreEnd()
                    } else {
                        adapter.loadMoreComplete()
                    }
                }
            } else {
                // On failure the page number steps back, so the next load-more asks for the same
                // page again: a failed page 4 resets currentPage to 3, and load-more then requests
                // 4.
                adapter.loadMoreFail()
                if (currentPage == 1 && adapter.data.isNullOrEmpty()) {
                    statusView?.setStatus(2)
                }
                if (currentPage > 1) currentPage -= 1
            }
        }
        adapter.notifyDataSetChanged()
        // Cleared after both the success and failure branches, so the next loadPage call is
        // accepted.
        isLoading = false

        scrollToCurrentItem(it)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resets paging for a recreated view; the adapter keeps its old rows until the next page-1
        // response clears them.
        currentPage = 1
    }
}
