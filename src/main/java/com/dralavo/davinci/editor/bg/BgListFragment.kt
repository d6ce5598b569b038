/*
 * Shows one category of backgrounds as a horizontal list fed by an activity-scoped
 * BackgroundViewModel, and passes the user's choices to a host that implements BgCallback.
 * onCreate reads the arguments. onViewCreated then wires the RecyclerView, calls bindObservers,
 * and starts either loadLocalBgs or loadPage(1). The category LiveData refills the adapter, while
 * load results only drive the status view and load-more state. Picking a network background
 * applies a cached file through EditActViewModel, or starts a download tagged with this fragment's
 * hashCode whose listener applies it once it is cached; onDestroy cancels those downloads.
 */
package com.dralavo.davinci.editor.bg

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.stats.StatsDispatcher
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.EditActViewModel
import com.dralavo.davinci.editor.adapter.BgListAdapter
import com.dralavo.davinci.editor.module.BackgroundViewModel
import com.dralavo.davinci.editor.module.bean.BgItem
import com.dralavo.davinci.editor.module.bean.LockType
import com.dralavo.davinci.editor.viewmodel.CommonViewModel
import com.dralavo.davinci.util.AnalyticsHolder
import com.dralavo.davinci.util.DeBitmapLoader
import com.dralavo.davinci.widget.DeLoadMoreView
import com.dralavo.widget.MultiStatusView
import com.xdavinci.config.AdConfigUtil
import java.io.File
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

class BgListFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(categoryType: String, showLocalEntry: Boolean, loadFirstBg: Boolean): BgListFragment {
            return BgListFragment().apply {
                arguments = Bundle().apply {
                    putString("category_type", categoryType)
                    putBoolean("show_local_entry", showLocalEntry)
                    putBoolean("load_first_bg", loadFirstBg)
                }
            }
        }
    }

    /**
     * Either the parent fragment or the hosting activity must implement this interface, or
     * onAttach throws.
     */
    interface BgCallback {
        fun onApplyBg(item: BgItem, originBgFile: File?, originMaskFile: File?)

        fun onClearBg()

        fun onOpenAlbum()

        fun onLocalSelected(item: BgItem)

        fun setBusy(isBusy: Boolean)
    }

    private var categoryType: String? = null
    /**
     * Set before a request and cleared on any emission of that request's LiveData, so loadPage and
     * loadLocalBgs return early while a request is still pending.
     */
    private var loading = false
    /**
     * Changes only when a page loads successfully; load-more always asks for currentPage + 1.
     */
    private var currentPage = 1
    private var showLocalEntry = false
    private var loadFirstBg = false
    /**
     * Inflated apart from the fragment layout and installed as the adapter's empty view. Judging
     * by the load handlers, status 1 means loading, 2 means failure and 0 means idle or success.
     */
    private var statusView: MultiStatusView? = null

    // 背景与编辑 ViewModel 使用 Activity scope
    private val backgroundViewModel: BackgroundViewModel by activityViewModels()
    private val editActViewModel: EditActViewModel by activityViewModels()
    /**
     * Fragment-scoped and used only to report material usage.
     */
    private val commonViewModel: CommonViewModel by viewModels()

    private var callback: BgCallback? = null

    private val bgAdapter = BgListAdapter(this)

    /**
     * Reads stateMap synchronously and invokes onResult right away; an id that has no entry counts
     * as locked.
     */
    private fun checkUnlock(id: String, onResult: (Boolean) -> Unit) {
        onResult(backgroundViewModel.stateMap[id] ?: false)
    }

    /**
     * Shared by every download that selectBg starts.
     */
    private val bitmapListener = object : DeBitmapLoader.LoadCallback {
        override fun onFailure2(url: String, e: Exception) {
            bgAdapter.notifyDataSetChanged()
        }

        override fun onProgress(url: String, progress: Int) {

        }

        override fun onSuccess(url: String, filepath: String) {
            // Refreshes the list first so each row's download state is redrawn.
            bgAdapter.notifyDataSetChanged()

            // Takes the first item whose background or mask URL matches the finished URL, so a
            // finished mask download also applies the background if its file is already cached.
            // The mask is passed as null.
            bgAdapter.data.firstOrNull { url == it.bgUrl || url == it.maskUrl }?.let { bg ->
                if (URLUtil.isNetworkUrl(bg.bgUrl)) {
                    val bgUrl = bg.bgUrl ?: return

                    val loader = DeBitmapLoader
                    if (loader.isCached(bgUrl)) {
                        applyBg(bg, loader.getCacheFile(bgUrl), null)
                    }
                }
            }
        }
    }

    private fun hasPermission(context: Context?, permission: String): Boolean {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment that implements the callback is preferred over the activity.
        callback = when {
            parentFragment is BgCallback -> parentFragment as BgCallback
            context is BgCallback -> context
            else -> throw RuntimeException("$parentFragment or $context must implementation ${BgCallback::class.java.name}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            categoryType = args.getString("category_type") ?: ""
            showLocalEntry = args.getBoolean("show_local_entry")
            loadFirstBg = args.getBoolean("load_first_bg")
        }
        if (TextUtils.isEmpty(categoryType)) {
            FirebaseCrashlytics.getInstance().setCustomKey("categoryType", "categoryType is isEmpty")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Not attached to the returned layout; the adapter shows it when the list is empty.
        statusView = inflater.inflate(
            R.layout.de_status_view,
            container,
            false
        ) as MultiStatusView

        return inflater.inflate(
            R.layout.de_fragment_background_list,
            container,
            false
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses the same hashCode tag that selectBg passes to load, so only this fragment's
        // downloads are cancelled.
        DeBitmapLoader.cancelByTag(this.hashCode())
    }

    override fun onDetach() {
        super.onDetach()
        // After detach, every callback?.… call in this file does nothing.
        callback = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        statusView?.setStatus(0)

        bgAdapter.setEmptyView(statusView)
        bgAdapter.setLoadMoreView(DeLoadMoreView())

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(view.context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            adapter = bgAdapter
        }

        // Observers are bound before the first load so that the list LiveData is already being
        // observed when results arrive.
        bindObservers()

        // Local mode loads only local images and never pages.
        if (showLocalEntry) {
            loadLocalBgs()
        } else {
            loadPage(currentPage)
        }
    }



    /**
     * 清除已选择的背景
     */
    fun clearBgSelect() {
        // Runs through lifecycleScope, so the change happens on the main thread and is dropped
        // once the fragment's lifecycle is destroyed.
        lifecycleScope.launch {
            bgAdapter.setSelectedItem(null)
            bgAdapter.notifyDataSetChanged()
        }
    }

    private fun bindObservers() {
        // 观察列表数据
        backgroundViewModel.getCategoryList(categoryType!!).observe(viewLifecycleOwner) { list ->
            list ?: return@observe

            // Each emission replaces the whole adapter list, so rows from earlier pages stay
            // visible only if the emitted list still contains them.
            bgAdapter.data.clear()

            if (showLocalEntry) {
                // In local mode a synthetic entry with itemType 2 is always placed first, ahead of
                // the emitted items.
                bgAdapter.data.add(
                    BgItem().apply {
                        itemType = 2
                    }
                )
            }

            // The flag is cleared on the first non-null emission, so the automatic pick happens
            // once per fragment instance; for example, an emitted list [A, B] selects A.
            if (loadFirstBg) {
                loadFirstBg = false
                list.firstOrNull()?.let { bg ->
                    selectBg(bg)
                }
            }

            bgAdapter.data.addAll(list)
            bgAdapter.notifyDataSetChanged()
        }

        val owner = viewLifecycleOwner
        // 待解锁的背景推送过来时，选中并标记为已解锁
        backgroundViewModel.pendingItem.observe(owner) { item ->
            selectBg(item)

            item?.id?.let {
                backgroundViewModel.stateMap[it] = true
            }
        }

        // 点击事件处理
        bgAdapter.setOnItemClickListener { _, _, position ->
            if (position < 0 || position >= bgAdapter.data.size) return@setOnItemClickListener
            val item = bgAdapter.data[position]
            // Type 2 opens the album, 1 clears the background, 0 applies it and 3 picks a local
            // image; any other type does nothing.
            when (item.type) {
                // 打开相册
                2 -> {
                    callback?.onOpenAlbum()
                    // 相册按钮点击事件
                    AnalyticsHolder.onEvent("DavinciAlbumClick")
                    callback?.setBusy(false)
                }

                // 清除背景
                1 -> {
                    callback?.onClearBg()
                    // 清空按钮点击事件
                    AnalyticsHolder.onEvent("DavinciClearBg")
                    callback?.setBusy(false)
                }

                // 应用背景
                0 -> {
                    StatsDispatcher.getInstance().onEventWithMap("BGChange", "", hashMapOf(
                        "key1" to (item.id ?: "")
                    ))

                    // 上报素材使用
                    commonViewModel.report("makeMaterial", mapOf(
                        "id" to listOf(item.id?.toInt() ?: 0),
                        "act" to 0
                    ))

                    bgAdapter.setSelectedItem(item)

                    // VIP users skip the lock check entirely.
                    if (AdConfigUtil.isVip()) {
                        callback?.onApplyBg(item, null, null)
                        selectBg(item)
                        callback?.setBusy(false)
                    } else if (item.biRequired == LockType.AD_LOCK.biRequired) {
                        checkUnlock(item.id ?: "") { isUnlock ->
                            if (isUnlock) {
                                // 已解锁则直接应用
                                selectBg(item)
                                callback?.onApplyBg(item, null, null)
                                callback?.setBusy(false)
                            } else {
                                // Busy stays true while the ad is pending. The item is stored as
                                // pending, and completionCallback later clears its lock value and
                                // redraws the list.
                                callback?.setBusy(true)
                                // 激励广告还未解锁
                                backgroundViewModel.setPendingItem(item)
                                editActViewModel.completionCallback = {
                                    item.biRequired = LockType.NONE.biRequired
                                    bgAdapter.notifyDataSetChanged()
                                }
                            }
                        }
                    } else {
                        // 应用背景
                        callback?.onApplyBg(item, null, null)
                        selectBg(item)
                        callback?.setBusy(false)
                    }
                }

                // 本地背景
                3 -> {
                    callback?.onLocalSelected(item)
                    AnalyticsHolder.onEvent("DavinciLocalClick")
                    callback?.setBusy(false)
                }
            }
        }

        // 加载更多
        bgAdapter.setOnLoadMoreListener({
            // Load-more requests are ignored in local mode.
            if (!showLocalEntry) {
                loadPage(currentPage + 1)
            }
        }, requireView().findViewById(R.id.recyclerView))

        // Any emission retries the local load while the adapter is still empty, so a load that
        // returned early, for example without storage permission, is attempted again.
        backgroundViewModel.loadingFlag.observe(owner) {
            if (showLocalEntry && bgAdapter.data.isEmpty()) {
                loadLocalBgs()
            }
        }

        // Mirrors the view model's selection into the adapter's highlight.
        backgroundViewModel.selectedItem.observe(owner) { item ->
            bgAdapter.setSelectedItem(item)
        }
    }

    private fun loadPage(page: Int) {
        if (loading) return

        loading = true
        statusView?.setStatus(1)
        // Each call starts a new observation, and the result's status code picks the branch.
        backgroundViewModel.loadBg(categoryType!!, page).observe(viewLifecycleOwner) { resource ->
            loading = false

            when (resource?.status) {
                // 成功
                0 -> {
                    currentPage = page

                    if (page > 1) {
                        bgAdapter.loadMoreComplete()
                        // For example, page 3 with totalPage 3 ends load-more, while page 2 of 3
                        // leaves it enabled.
                        if (page >= resource.totalPage) {
                            bgAdapter.loadMoreEnd()
                        }
                    } else {
                        statusView?.setStatus(0)
                    }
                }

                // 失败
                1 -> {
                    // A failure after the first page is shown as a load-more failure, and the
                    // status view is left alone.
                    if (page > 1) {
                        bgAdapter.loadMoreFail()
                    } else {
                        statusView?.setStatus(2)
                    }
                }

                // 加载中
                2 -> {
                    if (page <= 1) {
                        statusView?.setStatus(1)
                    }
                }
            }
        }
    }

    /**
     * Sets selectedIndex to 2 even for non-network items. Only network URLs are then handled: a
     * cached file is applied at once, an idle URL starts a download, and a URL already downloading
     * is left for bitmapListener.
     */
    fun selectBg(item: BgItem?) {
        item ?: return
        editActViewModel.selectedIndex = 2
        if (URLUtil.isNetworkUrl(item.bgUrl)) {
            val bgUrl = item.bgUrl ?: return

            val loader = DeBitmapLoader
            val cached = loader.isCached(bgUrl)
            if (cached) {
                applyBg(item, loader.getCacheFile(bgUrl), null)
            } else if (!cached && !loader.isDownloading(bgUrl)) {
                loader.load(this.hashCode(), bgUrl, bitmapListener)
                bgAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * On API 33 and above both the media image and media video permissions are needed; below that,
     * READ_EXTERNAL_STORAGE is needed. Without them the method returns without changing the status
     * view.
     */
    private fun loadLocalBgs() {
        // 检查存储权限，分 Android 版本处理
        val hasStoragePermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hasPermission(context, Manifest.permission.READ_MEDIA_IMAGES) &&
            hasPermission(context, Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        if (!hasStoragePermission) {
            return
        }

        if (loading) return

        loading = true
        statusView?.setStatus(1)

        backgroundViewModel.loadLocalImage(categoryType!!).observe(viewLifecycleOwner) { resource ->
            loading = false
            when (resource?.status) {
                // 成功
                0 -> {
                    // Local images are not paged, so success ends load-more straight away; the
                    // rows themselves come from the category observer.
                    bgAdapter.loadMoreComplete()
                    bgAdapter.loadMoreEnd()
                }

                // 失败
                1 -> {
                    statusView?.setStatus(2)
                }

                // 加载中
                2 -> {
                    statusView?.setStatus(1)
                }
            }
        }
    }



    private fun applyBg(item: BgItem, bgFile: File?, maskFile: File?) {
        // Requires a non-null background file, which both callers obtain from getCacheFile.
        editActViewModel.onBgItemSelected(item, bgFile!!, maskFile)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
