/*
 * Shows one category of text materials as a horizontal paged list and turns a tapped item into a
 * parsed text template that it hands to the host. onAttach finds the listener, onCreate reads the
 * category and tab position from the arguments, and onViewCreated sets up the adapter, registers
 * the observers and loads the first page. Each font list update from the activity-scoped
 * TextViewModel refills the adapter. On tab 0 the first item is picked automatically once per
 * editing session. A locked item waits for a completion callback stored on EditActViewModel, and
 * its unlock state is kept in textViewModel.selectedMap.
 */
package com.dralavo.davinci.editor

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.stats.StatsDispatcher
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.adapter.TextListAdapter
import com.dralavo.davinci.editor.module.LoadStatus
import com.dralavo.davinci.editor.module.TextViewModel
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.util.TextTemplateParser
import com.dralavo.davinci.editor.viewmodel.CommonViewModel
import com.dralavo.davinci.util.DeBitmapLoader
import com.dralavo.davinci.widget.DeLoadMoreView
import com.dralavo.widget.MultiStatusView
import com.xdavinci.config.AdConfigUtil
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 文字素材列表fragment
 */
class TextListFragment : Fragment() {

    /**
     * Activity-scoped, so the editing flag and selectedMap are shared by every list fragment in
     * the same activity.
     */
    private val textViewModel: TextViewModel by activityViewModels()
    private val editActViewModel: EditActViewModel by activityViewModels()
    private val commonViewModel by lazy { ViewModelProvider(this).get(CommonViewModel::class.java) }
    private val adapter = TextListAdapter(this)
    private val templateParser = TextTemplateParser()

    private var selectListener: TextSelectListener? = null

    /**
     * Blocks overlapping loadPage calls and is cleared in onPageLoaded whatever the result.
     */
    private var isLoading = false
    /**
     * Holds the last page that loaded with status 0.
     */
    private var currentPage = 1
    private var categoryType: String? = null
    /**
     * Tab index, where 0 turns on auto-selection of the first item; it stays -1 only when no
     * arguments were set.
     */
    private var position: Int = -1
    private var statusView: MultiStatusView? = null
    /**
     * Id of the last item passed to the listener, used to tell it whether the same item was picked
     * again.
     */
    private var selectedItemId: Int? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment wins over the host context, and attaching throws if neither
        // implements the listener.
        selectListener = when {
            parentFragment is TextSelectListener -> parentFragment as TextSelectListener
            context is TextSelectListener -> {
                context
            }
            else -> throw RuntimeException("$parentFragment or $context must implementation ${TextSelectListener::class.java.name}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // Stays null when there are no arguments, and the later force-unwraps then throw.
            categoryType = getString("category_type") ?: ""
            position = getInt("position")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without being attached, because it only serves as the adapter's empty view.
        statusView = inflater.inflate(R.layout.de_status_view, container, false) as MultiStatusView
        return inflater.inflate(R.layout.de_fragment_text_list, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the bitmap loads tagged with this fragment's hash code.
        DeBitmapLoader.instance.cancelByTag(hashCode())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        statusView?.setStatus(0)
        adapter.setEmptyView(statusView)
        adapter.setLoadMoreView(DeLoadMoreView())
        val rvList = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        rvList.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        rvList.adapter = adapter

        initListeners()
        loadPage(currentPage)
    }

    override fun onDetach() {
        super.onDetach()
        selectListener = null
    }

    /**
     * 注册数据观察和点击监听
     */
    private fun initListeners() {
        // The observer is tied to viewLifecycleOwner, so it is removed when the view is destroyed.
        textViewModel.getFontLiveData(categoryType!!).observe(viewLifecycleOwner, Observer {
            onMaterialsLoaded(it)
        })
        adapter.setOnItemClickListener { _adapter, _, position ->
            onItemClicked(_adapter, position)
        }

    }

    /**
     * Each non-null emission replaces the whole list, and null emissions are ignored.
     */
    private fun onMaterialsLoaded(it: ArrayList<MaterialItem>?) {
        if (it != null) {
            adapter.data.clear()
            adapter.data.addAll(it)
            // Setting editing to true stops later emissions and other tabs from picking again, and
            // passing false skips the stats reports.
            if (position == 0 && !textViewModel.editing) {
                if (it.size > 0) {
                    adapter.setSelectedItem(it[0])
                    handleTextItemClick(it[0], false)
                    selectListener?.setLoading(false)
                    textViewModel.editing = true
                }
            }
            adapter.notifyDataSetChanged()
        }
    }

    private fun onItemClicked(_adapter: BaseQuickAdapter<*, *>, position: Int) {
        // Guards against a stale position once the data has been replaced.
        if (position >= 0 && position < adapter.data.size) {
            val item = adapter.data[position]
            // Only items of type 1 react to taps.
            if (item.multiItemType == 1) {
                adapter.setSelectedItem(item)
                adapter.notifyDataSetChanged()
                editActViewModel.selectedIndex = 5
                if (AdConfigUtil.isAdDisabled()){
                    handleTextItemClick(item)
                    selectListener?.setLoading(false)
                }else if (item.hadLock()) {
                    // The lock key is "Font" plus the id, so id 12 gives "Font12", the same key
                    // the unlock callback writes.
                    checkItemUnlocked("Font${item.id}") { unlock ->
                        if (unlock) {
                            handleTextItemClick(item)
                            selectListener?.setLoading(false)
                        } else {
                            selectListener?.setLoading(true)
                            // Replaces any pending callback. When it runs, it applies the item,
                            // marks its key unlocked so later taps skip the lock, and refreshes
                            // that row.
                            editActViewModel.completionCallback = {
                                handleTextItemClick(item, true)
                                textViewModel.selectedMap["Font${item.id}"] = true
                                item.hadWatchAd()
                                adapter.notifyItemChanged(position)
                            }
                        }
                    }
                } else {
                    handleTextItemClick(item)
                    selectListener?.setLoading(false)
                }
            }
        }
    }

    private fun checkItemUnlocked(id: String, callback: (Boolean) -> Unit) {
        // A missing key counts as locked.
        val unlock = textViewModel.selectedMap[id] ?: false
        callback.invoke(unlock)
    }

    /**
     * watchAd为true时上报使用事件
     */
    private fun handleTextItemClick(item: MaterialItem, watchAd: Boolean = true) {
        // True by default so taps are reported, and only auto-selection passes false.
        if (watchAd) {
            val reportMap = HashMap<String, String>()
            var itemId = item.id?.toString() ?: ""
            reportMap["key1"] = itemId
            StatsDispatcher.getInstance().onEventWithMap("AddText", "", reportMap)
            commonViewModel.report("makeMaterial", mapOf("id" to (item.id ?: 0), "act" to 0))
        }
        // Parsing runs on Default. If it returns null, the listener is not told and selectedItemId
        // is left as it was.
        lifecycleScope.launch(Dispatchers.Default) {
            templateParser.setRootDir(editActViewModel.textTemplateDir)
            val editTextInfo = templateParser.parseFromMaterial(item) ?: return@launch
            withContext(Dispatchers.Main) {
                adapter.notifyDataSetChanged()
            }
            // Called off the main thread. Picking id 7 twice makes the second call pass true, and
            // a null id always passes false.
            selectListener?.onTextSelected(item, editTextInfo, templateParser.textFontDir, selectedItemId != null && selectedItemId == item.id)
            selectedItemId = item.id
        }
    }

    /**
     * 加载素材列表
     */
    private fun loadPage(page: Int) {
        if (isLoading) {
            return
        }
        isLoading = true
        statusView?.setStatus(1)
        // Each call adds a new observer to the returned LiveData.
        textViewModel.loadText(categoryType!!, page).observe(viewLifecycleOwner, Observer {
            onPageLoaded(page, it)
        })
    }

    private fun onPageLoaded(page: Int, it: LoadStatus?) {
        isLoading = false
        // A null result matches no branch, so only isLoading is reset. Status 1 fails a load-more
        // page or sets status 2 on the first page, status 2 sets status 1 on the first page, and
        // status 0 records the page.
        when (it?.status) {
            1 -> {
                if (page > 1) {
                    adapter.loadMoreFail()
                } else {
                    statusView?.setStatus(2)
                }
            }
            2 -> {
                if (page <= 1) {
                    statusView?.setStatus(1)
                }
            }
            0 -> {
                currentPage = page
                if (page > 1) {
                    adapter.loadMoreComplete()
                    // With page 3 and totalPage 3, loadMoreEnd stops any further paging.
                    if (page >= it!!.totalPage) {
                        adapter.loadMoreEnd()
                    }
                } else {
                    statusView?.setStatus(0)
                }
            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(categoryType: String, position: Int): TextListFragment {
            return TextListFragment().apply {
                arguments = Bundle().apply {
                    putString("category_type", categoryType)
                    putInt("position", position)
                }
            }
        }
    }

    interface TextSelectListener {

        /**
         * bePaused is true when the same item id is selected again.
         */
        fun onTextSelected(item: MaterialItem, textConfig: String, fontPath: String, bePaused: Boolean)

        fun setLoading(show: Boolean)
    }
}
