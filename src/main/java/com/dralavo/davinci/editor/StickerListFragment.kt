/*
 * Shows one sticker category as a horizontal, paged list and turns a tap into a sticker added
 * through the activity-scoped EditActViewModel. Arguments from newInstance are read in onCreate,
 * the view is set up in onViewCreated, and the first page is then requested from StickerViewModel.
 * A tapped type-1 item is parsed by StickerConfigParser on the IO dispatcher before it is added. A
 * locked item is added only once its "Sticker<id>" key is true in selectedMap, or later through
 * completionCallback. The host, either the parent fragment or the context, must implement
 * Listener, or onAttach throws.
 */
package com.dralavo.davinci.editor

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.adapter.StickerListAdapter
import com.dralavo.davinci.editor.module.StickerViewModel
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.util.StickerConfigParser
import com.dralavo.davinci.editor.viewmodel.CommonViewModel
import com.dralavo.davinci.util.DeBitmapLoader
import com.dralavo.davinci.widget.DeLoadMoreView
import com.dralavo.widget.MultiStatusView
import com.xdavinci.config.AdConfigUtil
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.stats.StatsDispatcher

class StickerListFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(categoryType: String, showLocalEntry: Boolean): StickerListFragment {
            return StickerListFragment().apply {
                this.arguments = Bundle().apply {
                    putString("category_type", categoryType)
                    putBoolean("show_local_entry", showLocalEntry)
                }
            }
        }
    }

    /**
     * Activity-scoped, so selectedMap and the loaded lists are shared with other fragments of the
     * same activity.
     */
    private val stickerViewModel: StickerViewModel by activityViewModels()

    private val editActViewModel: EditActViewModel by activityViewModels()

    private val commonViewModel: CommonViewModel by lazy {
        ViewModelProvider(this).get(CommonViewModel::class.java)
    }

    private var categoryType: String? = null

    /**
     * Id of the sticker that was last parsed successfully, used to build the last argument of
     * EditActViewModel.addSticker.
     */
    private var selectedId: Int? = null

    /**
     * Created with the fragment rather than the view, so it outlives view recreation.
     */
    private val adapter = StickerListAdapter(this)

    /**
     * Blocks a second loadStickers call while an earlier request has not emitted yet.
     */
    private var isLoading: Boolean = false

    private val configParser = StickerConfigParser()

    /**
     * Last page that loaded with status 0; it is only advanced on success, so load-more asks for
     * the page after the last successful one.
     */
    private var page: Int = 1

    private var statusView: MultiStatusView? = null

    private var showLocalEntry = false

    private var listener: StickerListFragment.Listener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The parent fragment wins over the context when both implement Listener.
        this.listener = this.parentFragment as? Listener
            ?: context as? Listener
                    ?: throw RuntimeException("${this.parentFragment} or $context must " +
                    "implementation ${Listener::class.java.name}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let { args ->
            categoryType = args.getString("category_type")
            // Turns null into "" so the categoryType!! calls later cannot throw; an empty value is
            // still flagged as a Crashlytics custom key below.
            if (categoryType == null) {
                categoryType = ""
            }

            showLocalEntry = args.getBoolean("show_local_entry")
        }

        if (categoryType.isNullOrEmpty()) {
            FirebaseCrashlytics.getInstance().setCustomKey("categoryType",
                "categoryType is isEmpty"
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflated without being attached; it is handed to the adapter as its empty view in
        // onViewCreated.
        statusView = (inflater.inflate(R.layout.de_status_view, container, false)) as
                MultiStatusView
        return inflater.inflate(R.layout.de_fragment_sticker_list, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels pending bitmap loads registered under this fragment's hashCode tag.
        DeBitmapLoader.instance.cancelByTag(this.hashCode())
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that later listener?. calls do nothing once the host is detached.
        this.listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        statusView?.setStatus(0)
        adapter.setEmptyView(statusView)
        adapter.setLoadMoreView(DeLoadMoreView())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        bindListeners()

        // Runs after bindListeners, so the adapter and the load-more listener are ready before the
        // first result arrives.
        loadStickers(page)
    }

    fun clearSelect() {
        lifecycleScope.launch {
            adapter.setSelectedItem(null)
            adapter.notifyDataSetChanged()
        }
    }

    private fun addSticker(item: MaterialItem) {
        val args = HashMap<String, String>()
        // A null id becomes "" in the stats map but 0 in the report.
        args["key1"] = item.id?.toString() ?: ""
        StatsDispatcher.getInstance()
            .onEventWithMap("AddSticker", "", args)

        commonViewModel.report("makeMaterial", mapOf("id" to listOf(item.id ?: 0), "act" to 0))

        editActViewModel.selectedIndex = 4

        // If parseFromMaterial returns null, the coroutine stops: no refresh, no sticker and
        // selectedId stays unchanged.
        lifecycleScope.launch(Dispatchers.IO) {
            configParser.setRootDir(editActViewModel.stickerDir)
            val trackInfo = configParser.parseFromMaterial(item) ?: return@launch

            withContext(Dispatchers.Main) {
                adapter.notifyDataSetChanged()
            }

            // An empty effectPath skips the add, but selectedId is still updated.
            if (!TextUtils.isEmpty(trackInfo.effectPath)) {
                editActViewModel.addSticker(
                    item,
                    trackInfo,
                    selectedId != null && selectedId == item.id
                )
            }

            // Tapping item 7 twice passes false the first time and true the second, since
            // selectedId is then 7.
            selectedId = item.id
        }
    }

    private fun bindListeners() {

        // Each emission replaces the whole list; with the local entry shown, every sticker's
        // position is shifted by one.
        stickerViewModel.getMaterialLiveData(categoryType!!).observe(viewLifecycleOwner, { list ->
            list?.let {
                adapter.data.clear()

                if (showLocalEntry) {
                    adapter.data.add(
                        MaterialItem().apply {
                            // local entry item
                            multiItemType = 3
                        }
                    )
                }

                adapter.data.addAll(list)

                adapter.notifyDataSetChanged()
            }
        })

        adapter.setOnItemClickListener { _, _, position ->
            if (position < 0 || position >= adapter.data.size) {
                return@setOnItemClickListener
            }

            val item = adapter.data[position] as MaterialItem
            when (item.multiItemType) {
                1 -> {
                    adapter.setSelectedItem(item)
                    adapter.notifyDataSetChanged()

                    when {
                        // locked items are added without unlocking
                        AdConfigUtil.isAdDisabled() -> {
                            addSticker(item)
                            listener?.setLoading(false)
                        }
                        item.hadLock() -> {
                            // The lookup uses the "Sticker<id>" key that an unlock stores. The
                            // callback runs synchronously.
                            checkItemUnlocked("Sticker${item.id}") { isUnlocked ->
                                if (isUnlocked) {
                                    addSticker(item)
                                    listener?.setLoading(false)
                                } else {
                                    listener?.setLoading(true)

                                    // The stored callback adds the sticker and marks "Sticker<id>"
                                    // as unlocked, so later taps on this item go straight through
                                    // checkItemUnlocked.
                                    editActViewModel.completionCallback = {
                                        addSticker(item)
                                        stickerViewModel.selectedMap["Sticker${item.id}"] = true

                                        item.hadWatchAd()
                                        adapter.notifyDataSetChanged()
                                    }
                                }
                            }
                        }
                        else -> {
                            addSticker(item)
                            listener?.setLoading(false)
                        }
                    }
                }
                // The local entry only notifies the host; no sticker is added.
                3 -> {
                    listener?.setLoading(false)
                    listener?.onLocalEntryClick()
                }
            }
        }

        // Asks for the page after the last successful one; the isLoading guard drops repeated
        // triggers.
        adapter.setOnLoadMoreListener(
            { loadStickers(page + 1) },
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
        )
    }

    private fun checkItemUnlocked(itemId: String, callback: (Boolean) -> Unit) {
        // A key that is absent counts as locked.
        val isUnlocked = stickerViewModel.selectedMap[itemId] ?: false
        callback.invoke(isUnlocked)
    }

    private fun loadStickers(page: Int) {
        if (isLoading) {
            return
        }
        isLoading = true

        statusView?.setStatus(1)
        // Each call observes a new LiveData tied to the view lifecycle, and isLoading is cleared
        // on whatever status arrives first.
        stickerViewModel.loadSticker(categoryType!!, page)
            .observe(viewLifecycleOwner, { data ->
                isLoading = false

                when (data?.status) {
                    0 -> {
                        this.page = page

                        if (page > 1) {
                            adapter.loadMoreComplete()
                            // With page 3 and totalPage 3 the list ends; a null totalPage counts
                            // as 0, so any later page also ends it.
                            if (page >= (data?.totalPage ?: 0)) {
                                adapter.loadMoreEnd()
                            }
                        } else {
                            statusView?.setStatus(0)
                        }


                    }
                    // The page is not advanced here, so a retry asks for the same page again.
                    1 -> {
                        if (page > 1) {
                            adapter.loadMoreFail()
                        } else {
                            statusView?.setStatus(2)
                        }
                    }
                    // For later pages this status changes nothing, apart from the isLoading reset
                    // above.
                    2 -> {
                        if (page <= 1) {
                            statusView?.setStatus(1)
                        }
                    }
                }
            })
    }

    /**
     * Host contract: setLoading is called with the locked or unlocked state of a tapped item, and
     * onLocalEntryClick is called when the type-3 entry is tapped.
     */
    interface Listener {
        fun setLoading(loading: Boolean)

        fun onLocalEntryClick()
    }
}
