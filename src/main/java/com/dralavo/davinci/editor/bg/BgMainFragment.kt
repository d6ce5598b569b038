/*
 * Shows background categories as tabs in a view pager and passes the user's background choices to
 * the editor view models and to a host callback. onAttach gets the activity-scoped view models.
 * onViewCreated sets up the adapter, tab strip and observers, then requests the categories and an
 * interstitial ad. When the category result arrives, the observer adds an album tab at index 0 and
 * opens index 1. Child list fragments report through BgListFragment.BgCallback, and album picks
 * come back through onActivityResult with request code 1003. Interstitial ads reload themselves
 * through AdCallback events and can chain to a second ad id or to an open ad.
 */
package com.dralavo.davinci.editor.bg

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import app.ad.AdIdManager
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.dralavo.commonutil.util.PreferenceUtil
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.canvasSize
import com.dralavo.davinci.editor.DeBaseFragment
import com.dralavo.davinci.editor.EditActViewModel
import com.dralavo.davinci.editor.EditorServices
import com.dralavo.davinci.editor.adapter.BgFragmentAdapter
import com.dralavo.davinci.editor.module.BackgroundViewModel
import com.dralavo.davinci.editor.module.CuteViewModel
import com.dralavo.davinci.editor.module.bean.BgItem
import com.dralavo.davinci.editor.module.bean.LockType
import com.dralavo.davinci.editor.pojo.CategoryCell
import com.dralavo.davinci.util.AnalyticsHolder
import com.xdavinci.config.AdConfigUtil
import seriesad.SeriesAdManager
import adcore.AdManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import adcallback.AdCallback
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import java.io.File
import kotlin.jvm.JvmStatic

class BgMainFragment : DeBaseFragment(), BgListFragment.BgCallback {
    /**
     * Set by the host and cleared in onDetach, so the host is not referenced after the fragment
     * detaches.
     */
    var callback: BgMainFragment.BgCallback? = null
    private var bgAdapter: BgFragmentAdapter? = null
    private var cuteViewModel: CuteViewModel? = null
    internal var backgroundViewModel: BackgroundViewModel? = null
    var editActViewModel: EditActViewModel? = null
    /**
     * Has no initializer here and is assigned in the init block at the end of the class.
     */
    private val adListener: SwitchAdListener

    fun initListeners() {
        // The observer is bound to viewLifecycleOwner, so it stops when the view is destroyed. The
        // pager is shown only when data is non-null and its list is non-empty; otherwise the retry
        // button replaces the pager.
        cuteViewModel?.categoryResult?.observe(viewLifecycleOwner) { rsp ->
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            var categoryList: MutableList<CategoryCell>? = null
            if (rsp?.data != null && rsp.data!!.list?.isNotEmpty() == true) {
                requireView().findViewById<TextView>(R.id.retryBtn).visibility = View.GONE
                requireView().findViewById<ViewPager>(R.id.viewPager).visibility = View.VISIBLE
                categoryList = cuteViewModel?.getCategoryCells("BgImg", rsp)?.toMutableList()
                // The album tab with key "localAlbum" goes at index 0, so every remote category
                // moves up by one; for example, three remote categories give four tabs with the
                // first remote one at index 1.
                categoryList?.add(0, CategoryCell(RuntimeInfo.getSAppContext().getString(R.string.de_album_cat_name), "localAlbum"))
                bgAdapter?.setCategories(categoryList)
                // setViewPager ran while the adapter was still empty, so the tab strip has to be
                // told to rebuild its tabs.
                requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).notifyDataSetChanged()
                // A count above 1 means at least one remote category follows the album tab, so the
                // pager jumps to it without animation; with only the album tab it stays at 0.
                if ((bgAdapter?.count ?: 0) > 1) {
                    requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(1, false)
                }
            } else {
                requireView().findViewById<TextView>(R.id.retryBtn).visibility = View.VISIBLE
                requireView().findViewById<ViewPager>(R.id.viewPager).visibility = View.GONE
            }
        }
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                AnalyticsHolder.logEventValue("DavinciBgSelectCategoryClick", bgAdapter?.getPageTitle(position)?.toString()!!)
            }

            override fun onTabReselect(position: Int) {
            }
        })
        // A retry only requests the load again, and its result arrives through the same observer.
        requireView().findViewById<TextView>(R.id.retryBtn).setOnClickListener { retryLoadCategories() }
    }

    private fun retryLoadCategories() {
        cuteViewModel?.loadCategory()
    }

    /**
     * Stops early when ads are disabled in config or when the ad ids or the ad service are null.
     * The callbacks below then drive further loads and shows.
     */
    private fun loadSwitchInterstitialAd() {
        //判断开关是否开启，开启则不加载插屏广告否则加载
        if (AdConfigUtil.isAdDisabled()) {
            return
        }
        val adIds = AdIdManager.getAdIds()
        val openAdsId = adIds?.switchBgInterstitialAdId ?: return

        val service = AdManager.getInstance().getAdService() ?: return
        service.interstitialAdService()?.load(openAdsId, object : AdCallback {
            // The open ad is shown only if the fragment is still added and the series flag is on,
            // after a stored delay that defaults to 5000 ms. It runs in lifecycleScope, so it is
            // cancelled if the fragment is destroyed first.
            override fun onAdOpened(adId: String?) {
                KLog.i("BgMainFragment", "loadSwitchBgInterstitialAd onAdOpened")
                if (isAdded && !isDetached && SeriesAdManager.isEnabled("key_series_to_open_bg_ad")) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        val openAdDuration = PreferenceUtil.getLong("select_pic_open_ad_duration", 5000L)
                        delay(openAdDuration)
                        KLog.d("BgMainFragment", "loadSwitchBgInterstitialAd onAdOpened delay $openAdDuration ms to show openAd")
                        SeriesAdManager.getOpenAdHelper().showOpenAd()
                    }
                }
            }

            // When the series flag is off, this preloads the second id with adListener, and that
            // listener restarts this method when the second ad closes or fails to load.
            override fun onAdLoaded(adId: String?) {
                if (SeriesAdManager.isEnabled("key_series_to_open_bg_ad")) return
                adIds.switchBgInterstitialAdId_1?.let { SeriesAdManager.load(it, adListener) }
            }

            override fun onAdFailedToShow(adId: String?, errorCode: String) {

            }

            override fun onAdLoadFailed(adId: String?, errorCode: String, errorMsg: String?) {

            }

            // When the series flag is off, the second ad is shown if it is ready; otherwise the
            // first ad is requested again.
            override fun onAdClosed(adId: String?) {
                if (SeriesAdManager.isEnabled("key_series_to_open_bg_ad")) return
                adIds.switchBgInterstitialAdId_1?.let { seriesAdId ->
                    if (activity != null && SeriesAdManager.isReady(seriesAdId)) {
                        SeriesAdManager.show(activity, seriesAdId)
                    } else {
                        loadSwitchInterstitialAd()
                    }
                }
            }

        })
    }

    /**
     * Items behind an ad lock skip the interstitial. For other items the ad is shown if ready, or
     * loaded so a later apply can show it.
     */
    private fun showSwitchInterstitial(isAdLocked: Boolean) {
        if (isAdLocked) return
        val adIds = AdIdManager.getAdIds()
        adIds?.switchBgInterstitialAdId?.let {
            if (SeriesAdManager.isReady(it)) {
                SeriesAdManager.show(activity, it)
            } else {
                loadSwitchInterstitialAd()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1003 matches the request code passed by onLocalSelected and onOpenAlbum.
        if (requestCode == 1003) {
            val callback = EditorServices.getImagePicker() ?: return
            callback.parseResultText(requestCode, resultCode, data)?.let {
                this.callback?.onLocalImagePicked(it)
                // The picked path reaches the view model as a File, with null for both the item
                // and the thumbnail. The analytics event below is logged even when parsing returns
                // null.
                editActViewModel?.onBgItemSelected(null, File(it), null)
            }
            AnalyticsHolder.onEvent("DavinciLocalCutClick")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // activityViewModels shares these instances with the activity and its other fragments.
        // They are resolved at attach, so they exist before onViewCreated uses them.
        cuteViewModel = activityViewModels<CuteViewModel>().value
        backgroundViewModel = activityViewModels<BackgroundViewModel>().value
        editActViewModel = activityViewModels<EditActViewModel>().value
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
        cuteViewModel = null
        backgroundViewModel = null
        editActViewModel = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.de_fragment_bg_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With this behavior only the visible page is moved to the resumed state.
        bgAdapter = BgFragmentAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = bgAdapter
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(requireView().findViewById(R.id.viewPager))
        // The pager stays hidden and the progress bar stays visible until the category observer
        // runs.
        requireView().findViewById<ViewPager>(R.id.viewPager).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        initListeners()
        retryLoadCategories()
        loadSwitchInterstitialAd()
    }

    override fun setBusy(busy: Boolean) {
        // Reports the busy state under the same "BgImg" key used for the category cells.
        cuteViewModel?.updateLoadingState(busy, "BgImg")
    }

    override fun onClearBg() {
        backgroundViewModel?.setSelectedItem(null)
        callback?.onReset()
    }

    /**
     * Clears the current selection, then previews the item's extra (an empty string when it is
     * null). The size is the material's videoSize, or canvasSize as a fallback, and the result
     * returns through request code 1003.
     */
    override fun onLocalSelected(bgItem: BgItem) {
        backgroundViewModel?.setSelectedItem(null)
        EditorServices.getImagePicker()?.onEditorPreview(this, bgItem.extra ?: ""
                , false, editActViewModel?.getMaterialValue()?.extra?.videoSize ?: canvasSize
                , listOf(false), 1003)
    }

    /**
     * Uses the same size fallback and request code as onLocalSelected, so both paths end in
     * onActivityResult.
     */
    override fun onOpenAlbum() {
        backgroundViewModel?.setSelectedItem(null)
        EditorServices.getImagePicker()?.onEditorResult(this, 3
                , false
                , 0
                , false, editActViewModel?.getMaterialValue()?.extra?.videoSize ?: canvasSize
                , listOf(false), 1003)
    }

    /**
     * Stores the selection, tells the host, and then shows the interstitial unless biRequired
     * equals the AD_LOCK value.
     */
    override fun onApplyBg(bgItem: BgItem, bg: File?, thumb: File?) {
        backgroundViewModel?.setSelectedItem(bgItem)
        callback?.onBgItemSelected(bgItem, bg, thumb)
        showSwitchInterstitial(isAdLocked = bgItem.biRequired == LockType.AD_LOCK.biRequired)
    }

    /**
     * Clears the selection in every list fragment the adapter currently holds.
     */
    fun refreshAllLists() {
        bgAdapter?.fragments?.forEach {
            it.clearBgSelect()
        }
    }

    /**
     * Holds a strong reference to the fragment and restarts the primary interstitial load after
     * the second ad closes or fails to load.
     */
    class SwitchAdListener(private val fragment: BgMainFragment) : AdCallback {

        override fun onAdOpened(adId: String?) {
        }

        override fun onAdClosed(adId: String?) {
            fragment.loadSwitchInterstitialAd()
        }

        override fun onAdLoaded(adId: String?) {
        }

        override fun onAdFailedToShow(adId: String?, errorCode: String) {
        }

        override fun onAdLoadFailed(adId: String?, errorCode: String, errorMsg: String?) {
            fragment.loadSwitchInterstitialAd()
        }
    }

    /**
     * Implemented by the host to receive picked local paths, resets and applied background items.
     */
    interface BgCallback {
        fun onLocalImagePicked(path: String)

        fun onReset()

        fun onBgItemSelected(
            adItemInfo: BgItem, bg:
            File?, thumb: File?
        )
    }

    companion object {
        @JvmStatic
        fun createInstance(): BgMainFragment {
            return BgMainFragment()
        }
    }

    /**
     * Runs after the property initializers and gives adListener its only value.
     */
    init {
        adListener = SwitchAdListener(this)
    }
}
