/*
 * Shows the home screen: a two-column grid of templates loaded page by page through
 * MainFgmViewModel, with ad cards mixed in, pull-to-refresh and load-more. Tapping a template or
 * the photo button records selectedItem and opens the image picker with request code 100.
 * onActivityResult then passes the picked path to the Davinci editor. pageIndex is shared by the
 * refresh, retry and create handlers, which reset it to 1, and by the list observer, which
 * advances it. The fragment also runs a bottom banner ad and a chain of interstitial and series
 * ads driven by the two AdCallback objects.
 */
package com.ai.piccut.main.fragment

import adloader.AdBannerView
import adcallback.AdCallback
import adcore.AdManager
import app.ad.AdIdManager
import seriesad.SeriesAdManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.ai.piccut.R
import com.ai.piccut.adapter.MainAdapter
import com.ai.piccut.main.activity.MainResultActivity
import com.ai.piccut.main.viewmodel.MainFgmViewModel
import com.ai.piccut.util.reportFirstInstallDelayed
import com.ai.piccut.widget.MainGridDivider
import com.ui.fragment.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.velrolin.imageeditor.DavinciDialogFactory
import com.dralavo.commonutil.util.AppEnv
import com.dralavo.commonutil.util.DisplayUtils
import com.dralavo.commonutil.util.SharedPrefUtils
import com.dralavo.davinci.DavinciLauncher
import com.dralavo.davinci.DavinciOption
import com.dralavo.davinci.editor.EditorServices
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.viewmodel.CommonViewModel
import com.xdavinci.config.AdConfigUtil
import editor.CutoutHandler
import editor.EditorCallback
import editor.EditorLogger
import editor.ImagePickerHandler
import editor.SegmentHandler
import kotlinx.android.synthetic.main.fragment_main.*
import kotlinx.coroutines.launch
import app.stats.StatsDispatcher
import tv.athena.klog.api.KLog

class MainFragment : BaseFragment() {

    /**
     * Set on every grid or photo-button click, even for ad cards, and read in openDavinciEditor
     * once the picker returns. When it is null, the editor opens with the image alone.
     */
    private var selectedItem: MaterialItem? = null

    private var hasMoreData = false

    /**
     * Paused, resumed and destroyed alongside the fragment's own lifecycle callbacks.
     */
    private var bannerAdLoader: AdBannerView? = null
    private var bannerAdView: View? = null

    private val mainViewModel: MainFgmViewModel by lazy {
        ViewModelProvider(this).get(MainFgmViewModel::class.java)
    }

    private val commonViewModel: CommonViewModel by lazy {
        ViewModelProvider(this).get(CommonViewModel::class.java)
    }

    /**
     * The page the next loadTemplates call requests. The value 1 also tells the observer to
     * replace the adapter data instead of appending to it.
     */
    private var pageIndex = 1

    override val layoutId: Int = R.layout.fragment_main

    /**
     * Starts the first page load, the delayed new-device report and the interstitial ad chain in
     * one coroutine. If series-to-open-ad mode is enabled, it also preloads the open ad that
     * interstitialAdListener later shows.
     */
    override fun initData() {
        super.initData()

        lifecycleScope.launch {
            loadTemplates()
            // Taken on the main thread: the report runs 2 s later on a worker, maybe after the fragment is gone.
            val commonViewModel = commonViewModel
            reportFirstInstallDelayed {
                commonViewModel.report("reportNewDevice")
            }

            showSeriesAd()
        }

        if (SeriesAdManager.isEnabled("key_is_series_to_open_ad")) {
            SeriesAdManager.getOpenAdHelper().loadOpenAd()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)

        // Two columns. Each item, whether a material or an ad card, takes one cell.
        rvMain.layoutManager = GridLayoutManager(requireContext(), 2)
        rvMain.adapter = mainAdapter

        mainAdapter.setOnItemClickListener { adapter, view, position ->
            onMaterialItemClick(adapter, view, position)
        }
        rvMain.addItemDecoration(MainGridDivider())

        ivPhoto.setOnClickListener {
            onCreateClick(it)
        }

        ll_load_error.setOnClickListener {
            onLoadErrorClick(it)
        }

        // Runs for each result of getMaterialList. Both refresh indicators are stopped first, so a
        // failed load does not leave a spinner running.
        mainViewModel.materialList.observe(this) { materialList ->
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()

            val dataList = materialList?.list
            // A missing list shows the retry view and leaves pageIndex and the adapter data
            // untouched.
            if (dataList == null) {
                setLoadErrorVisible(true)
                return@observe
            }

            setLoadErrorVisible(false)

            // The interval comes from preferences and defaults to 5. For example, with interval 5
            // and a page of 12 materials, ad cards are inserted after the 5th and 10th items,
            // giving 14 entries.
            val adCardInterval = SharedPrefUtils.getInt("key_main_ad_card_interval", 5)
            val newData = mutableListOf<MaterialItem>()
            // An ad card follows every adCardInterval materials
            dataList.forEachIndexed { index, item ->
                newData.add(item)
                if ((index + 1) % adCardInterval == 0) {
                    newData.add(MaterialItem(multiItemType = 2))
                }
            }

            // Page 1 comes from the first load, a refresh, a retry or the create button, and
            // replaces the grid. Later pages are appended.
            if (pageIndex == 1) {
                mainAdapter.setNewData(newData)
            } else {
                mainAdapter.addData(newData)
            }

            // With 3 total pages, loading page 1 moves pageIndex to 2 and keeps load-more enabled.
            // Loading page 3 disables it. A null count becomes 0, which disables load-more after
            // any page.
            val totalPageCount = materialList.totalPageCount ?: 0
            if (pageIndex < totalPageCount) {
                pageIndex++
                hasMoreData = true
                refreshLayout.setEnableLoadMore(true)
            } else {
                refreshLayout.setEnableLoadMore(false)
                hasMoreData = false
            }
        }

        configureDavinci()

        setupRefreshLayout()

        loadBannerAd()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Coming back with "backClick" means there is nothing to handle here
        if (data != null && data.getBooleanExtra("backClick", false)) return

        super.onActivityResult(requestCode, resultCode, data)

        // An empty result from the picker reopens it with the same request code, so the user goes
        // back to picking. Otherwise the returned path goes to the editor.
        if (requestCode == 100) {
            EditorServices.getImagePicker()?.let {
                val result = it.parseResultText(requestCode, resultCode, data)
                if (result.isNullOrEmpty()) {
                    launchEditor(requestCode)
                } else {
                    openDavinciEditor(result)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        bannerAdLoader?.destroy()
    }

    override fun onPause() {
        super.onPause()
        bannerAdLoader?.pause()
    }

    override fun onResume() {
        super.onResume()
        bannerAdLoader?.resume()
    }

    /**
     * Registers the picker, segmenting, cutout, callback, dialog and logger implementations by
     * class, so EditorServices creates them itself. It also registers the result screen intent and
     * the theme. It runs from initViews, before any click can call launchEditor.
     */
    private fun configureDavinci() {
        val option = DavinciOption()

        option.imagePickerClass = ImagePickerHandler::class.java
        option.segmentClass = SegmentHandler::class.java
        option.callbackClass = EditorCallback::class.java

        option.intent = Intent(requireActivity(), MainResultActivity::class.java)

        option.unusedFlagOne = AppEnv.isDebug()
        option.themeResId = R.style.DeAppTheme
        option.dialogProviderClass = DavinciDialogFactory::class.java
        option.cutoutClass = CutoutHandler::class.java
        option.unusedFlagTwo = true
        option.watermarkEnabled = true
        option.inputPath = "android.resource://${requireActivity().packageName}/2131689475"
        option.loggerClass = EditorLogger::class.java

        EditorServices.init(option)
    }

    /**
     * Only entries of multiItemType 1 open the picker. Ad cards, built with type 2, return early,
     * but selectedItem still holds them.
     */
    private fun onMaterialItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        selectedItem = mainAdapter.getItem(position)
        if (selectedItem?.multiItemType != 1) {
            return
        }

        launchEditor(100)

        // Logs the entry point as "Temp" along with the chosen item's id. A null item is logged as
        // the text "null".
        val properties = HashMap<String, String>()
        properties["key1"] = "Temp"
        properties["key2"] = selectedItem?.id.toString()

        StatsDispatcher.getInstance().onEventWithMap("EntryClick", "", properties)
    }

    private fun onLoadErrorClick(it: View) {
        pageIndex = 1
        loadTemplates()
    }

    /**
     * When the grid is still empty, this shows a toast and restarts loading from page 1 instead of
     * opening the picker.
     */
    private fun onCreateClick(it: View) {
        if (mainAdapter.data.size <= 0) {
            Toast.makeText(requireActivity(), "Please wait for home page to load", Toast.LENGTH_SHORT)
                .show()

            pageIndex = 1
            loadTemplates()

            return
        }

        // Uses the first grid entry as the template. Ad cards are only inserted after at least one
        // material, so a non-empty grid starts with a material.
        selectedItem = mainAdapter.getItem(0)

        launchEditor(100)

        val properties = HashMap<String, String>()
        properties["key1"] = "Create"
        properties["key2"] = selectedItem?.id.toString()

        StatsDispatcher.getInstance().onEventWithMap("EntryClick", "", properties)
    }

    /**
     * Uses the template-aware launch when a template was chosen, and otherwise opens the editor
     * with just the image.
     */
    private fun openDavinciEditor(filepath: String?) {
        filepath ?: return

        selectedItem?.let {
            DavinciLauncher.launchWithPath(requireContext(), it, filepath)
            return
        }

        DavinciLauncher.launchEditorWithImage(requireActivity(), filepath)
    }

    private fun setupRefreshLayout() {
        // Pull-to-refresh starts over from page 1.
        refreshLayout.setOnRefreshListener {
            pageIndex = 1

            loadTemplates()
        }
        // Load-more requests the current pageIndex, which the observer has already advanced past
        // the last page it received.
        refreshLayout.setOnLoadMoreListener {
            loadTemplates()
        }
    }

    private fun loadTemplates() {
        mainViewModel.getMaterialList("Template", pageIndex)
    }

    /**
     * Asks the view model to show an interstitial and reports back to interstitialAdListener. This
     * runs again each time the interstitial or series ad closes or fails to show, so the ads keep
     * cycling while ads are enabled.
     */
    private fun showSeriesAd() {
        if (AdConfigUtil.isAdDisabled()) {
            return
        }

        mainViewModel.showInterstitialAd(interstitialAdListener)
    }

    /**
     * Returns without a banner when ads are disabled or no home banner id, ad service, loader or
     * view is available.
     */
    private fun loadBannerAd() {
        if (AdConfigUtil.isAdDisabled()) {
            return
        }

        val adId = AdIdManager.getAdIds()?.homePageBannerAdId ?: return

        // Removes a banner view from an earlier call before a new one is created, so two banners
        // are not stacked.
        if (bannerAdView != null) {
            adBannerFl.removeView(bannerAdView)
        }

        if (AdManager.getInstance().getAdService() == null) {
            return
        }

        bannerAdLoader = AdManager.getInstance().getAdService()?.createBannerAdLoader()
        bannerAdLoader ?: return
        bannerAdView = bannerAdLoader!!.createAdView(
            requireActivity(),
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            adId
        )
        bannerAdView ?: return

        // The view is given a 60 dp, bottom-aligned layout and attached to the container before
        // loadAd is called.
        bannerAdLoader?.let {
            bannerAdView?.apply {
                layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dipToPixels(60f)
                ).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                }
                adBannerFl.addView(this)
            }

            it.loadAd()
        }
    }

    /**
     * Listens for the series ad. Closing it or failing to show it restarts the interstitial chain
     * through showSeriesAd.
     */
    private val seriesAdListener = object : AdCallback {
        override fun onAdLoaded(adId: String?) {}

        override fun onAdOpened(adId: String?) {
            KLog.d(TAG, "showSeriesAd onAdOpened adId $adId")
        }

        override fun onAdClosed(adId: String?) {
            showSeriesAd()
        }

        override fun onAdFailedToShow(adId: String?, errorCode: String) {
            showSeriesAd()

            KLog.d(TAG, "showSeriesAd onAdFailedToShow")
        }

        override fun onAdLoadFailed(adId: String?, errorCode: String, msg: String?) {

        }
    }

    /**
     * Listens for the interstitial. While series-to-open-ad mode is off, it preloads the series ad
     * once the interstitial loads and shows that ad when the interstitial closes. While the mode
     * is on, it shows the open ad a set time after the interstitial opens.
     */
    private val interstitialAdListener = object : AdCallback {
        override fun onAdLoaded(adId: String?) {
            KLog.i(TAG, "loadSelectImageInterstitialAd onAdLoaded adId $adId")

            if (SeriesAdManager.isEnabled("key_is_series_to_open_ad")) {
                return
            }

            val gpAdIds = AdIdManager.getAdIds() ?: return
            val interAdId = gpAdIds.selectImageInterstitialAdId_1 ?: return

            SeriesAdManager.load(interAdId, seriesAdListener)
        }

        override fun onAdOpened(adId: String?) {
            KLog.i(TAG, "loadSelectImageInterstitialAd onAdOpened")

            // The callback can arrive after the fragment has left its activity. rvMain would then
            // be unusable, so this returns early.
            if (!isAdded || isDetached) return

            if (SeriesAdManager.isEnabled("key_is_series_to_open_ad")) {
                // The delay is stored in preferences and defaults to 5000 ms. It is posted on the
                // grid view, so it runs on the main thread.
                val delayToOpenOpenAd = SharedPrefUtils.getLong("select_pic_open_ad_duration", 5000)
                rvMain.postDelayed({
                    KLog.d(
                        TAG,
                        "loadSelectImageInterstitialAd onAdOpened delay $delayToOpenOpenAd ms to show openAd"
                    )

                    SeriesAdManager.getOpenAdHelper().showOpenAd()
                }, delayToOpenOpenAd)
            }
        }

        override fun onAdLoadFailed(adId: String?, errorCode: String, msg: String?) {
            KLog.i(TAG, "loadSelectImageInterstitialAd onAdLoadFailed errorCode $errorCode, msg $msg")
        }

        override fun onAdClosed(adId: String?) {
            KLog.i(TAG, "loadSelectImageInterstitialAd onClosed adId $adId")

            val gpAdIds = AdIdManager.getAdIds() ?: return
            val interAdId = gpAdIds.selectImageInterstitialAdId_1 ?: return

            val activity = activity

            // The series ad is shown only if it was preloaded in onAdLoaded and the fragment still
            // has an activity. Otherwise the interstitial is requested again.
            if (!SeriesAdManager.isEnabled("key_is_series_to_open_ad") &&
                activity != null &&
                SeriesAdManager.isReady(interAdId)
            ) {
                KLog.d(TAG, "loadSelectImageInterstitialAd onClosed showSeriesAd adId $interAdId")

                SeriesAdManager.show(activity, interAdId)
            } else {
                showSeriesAd()
            }
        }

        override fun onAdFailedToShow(adId: String?, errorCode: String) {
            KLog.i(TAG, "loadSelectImageInterstitialAd onAdFailedToShow errorCode $errorCode, errMsg $adId")
        }
    }

    /**
     * Starts empty. The first list observation fills it.
     */
    private val mainAdapter: MainAdapter by lazy { MainAdapter(ArrayList()) }

    /**
     * req comes back as the requestCode in onActivityResult. Nothing happens if EditorServices has
     * no picker.
     */
    private fun launchEditor(req: Int) {
        EditorServices.getImagePicker()?.onEditorResultWithScale(this, 3, false, 0, true, -1f, "", listOf(true), req)
    }

    /**
     * Does nothing when ll_load_error is null, for example when the layout is not available.
     */
    private fun setLoadErrorVisible(isVisible: Boolean) {
        ll_load_error?.also {
            it.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    companion object {
        private const val TAG = "MainFragment"
    }
}
