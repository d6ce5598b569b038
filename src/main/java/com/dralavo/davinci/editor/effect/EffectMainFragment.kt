/*
 * Hosts the effect category tabs. On view creation it builds a pager adapter, links the tab strip
 * to it and hides the pager. It then subscribes to the view model's category result, requests the
 * categories and starts an interstitial ad load. The view model comes from the activity in
 * onAttach, so this fragment shares it with anything else the same activity holds. When a result
 * arrives, the "Effect" cells fill the adapter and the pager is shown. A null or empty result
 * shows the retry button instead, and tapping it repeats the load.
 */
package com.dralavo.davinci.editor.effect

import app.ad.AdIdManager
import adcore.AdManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.DeBaseFragment
import com.dralavo.davinci.editor.EditorServices
import com.dralavo.davinci.editor.effect.adapter.EffectFragmentAdapter
import com.dralavo.davinci.editor.module.CuteViewModel
import com.xdavinci.config.AdConfigUtil
import adcallback.AdCallback
import kotlinx.android.synthetic.main.de_fragment_effect_main.*

/**
 * 特效Fragment
 */
class EffectMainFragment : DeBaseFragment(), EffectListFragment.EffectPanelHost {

    var adapter: EffectFragmentAdapter? = null

    interface Listener {

    }

    var viewModel: CuteViewModel? = null

    companion object {
        @JvmStatic
        fun newInstance() = EffectMainFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // activityViewModels scopes the instance to the host activity, and reading value needs
        // that activity, which is attached by this point.
        viewModel = activityViewModels<CuteViewModel>().value
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.de_fragment_effect_main, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With this behavior only the visible page is resumed, and neighbouring pages stay at
        // started.
        adapter = EffectFragmentAdapter(childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        viewPager.adapter = adapter
        tabLayout.setViewPager(viewPager)
        // Hidden until observeData receives a non-empty category list.
        viewPager.visibility = View.GONE
        observeData()
        loadEffects()
        showSwitchEffectAd()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 387 is handed to the image picker, and only when one is registered.
        if (requestCode == 387) {
            EditorServices.getImagePicker()?.parseResultText(requestCode, resultCode, data) ?: return
        }
    }

    fun observeData() {
        // The observer is tied to the view lifecycle, so it is removed when the view is destroyed
        // and a recreated view adds a fresh one.
        viewModel?.categoryResult?.observe(viewLifecycleOwner, Observer { rsp ->
            val cells = viewModel?.getCategoryCells("Effect", rsp)
            // The spinner is hidden on every result, whether it succeeded or not.
            progressBar.visibility = View.GONE
            if (cells != null && cells.isNotEmpty()) {
                retryBtn.visibility = View.GONE
                viewPager.visibility = View.VISIBLE

                adapter?.setCategories(cells)
                tabLayout.notifyDataSetChanged()
            } else {
                // 空数据或异常情况，需显示retry
                retryBtn.visibility = View.VISIBLE
                viewPager.visibility = View.GONE
            }
        })

        // A retry runs the same load, and this observer handles the result.
        retryBtn.setOnClickListener { loadEffects() }
    }

    fun loadEffects() {
        progressBar.visibility = View.VISIBLE
        viewModel?.loadCategory()
    }

    override fun setInteractive(interactive: Boolean) {
        // Passes the flag to the view model tagged "Effect", and the view model decides what it
        // changes.
        viewModel?.updateLoadingState(interactive, "Effect")
    }

    /** 刷新各个子 fragment 内容 */
    fun refreshChildFragments() {
        // fragments holds only pages the adapter has created, so pages not yet built are not
        // touched.
        adapter?.fragments?.forEach {
            it.clearEffectSelect()
        }
    }

    /** 展示切换特效插屏广告 */
    fun showSwitchEffectAd() {
        // 如果是VIP用户，则不进行广告展示
        if (AdConfigUtil.isVip()) return

        // With no ad id configured, no ad is requested.
        val adId = AdIdManager.getAdIds()?.switchEffectInterstitialAdId ?: return
        AdManager.getInstance().getAdService()?.interstitialAdService()?.let {
            it.load(adId, object : AdCallback {
                override fun onAdLoadFailed(adUnitId: String?, errorCode: String, errorMsg: String?) {

                }

                override fun onAdLoaded(adUnitId: String?) {

                }

                override fun onAdOpened(adUnitId: String?) {

                }

                override fun onAdClosed(adUnitId: String?) {
                    // Each closed ad starts a new load, while failed loads or shows end the chain
                    // because those callbacks are empty.
                    showSwitchEffectAd()
                }

                override fun onAdFailedToShow(adUnitId: String?, errorCode: String) {

                }
            })
        }
    }
}
