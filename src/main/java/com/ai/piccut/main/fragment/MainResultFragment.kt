/*
 * Shows the finished image and lets the user share it or remove its watermark. When resultLiveData
 * emits, the watermarked image is loaded into ivResult, passed to the view model, saved to the
 * gallery and registered as a tmp image. Taps on a share icon go to one of five share methods,
 * then log a stats event and send a report. Removing the watermark goes straight to
 * showResultImage for VIP users; other users go through a rewarded ad whose second callback calls
 * the same method.
 */
package com.ai.piccut.main.fragment

import app.ad.AdIdManager
import adcore.AdManager
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.ai.piccut.R
import com.ai.piccut.adapter.EditResultShareAdapter
import com.ai.piccut.main.viewmodel.MainResultViewModel
import com.dralavo.commonutil.util.ActivityUtil
import com.dralavo.commonutil.util.ToastUtil2
import com.dralavo.davinci.editor.viewmodel.CommonViewModel
import com.dralavo.toponads.util.dpToPx
import com.alvivel.push.util.MaterialTmpImgUtils
import com.xdavinci.config.AdConfigUtil
import kotlinx.android.synthetic.main.fragment_main_result.*
import app.ui.dismissLoading
import app.ui.showLoading
import app.share.AppShareUtils
import app.share.FacebookSharer
import app.share.ShareUtils
import app.stats.StatsDispatcher
import coil.transform.RoundedCornersTransformation
import com.ui.fragment.BaseFragment
import java.io.File

/**
 * 显示制作完成的最终结果，提供图片分享以及看激励视频去除水印
 */
class MainResultFragment : BaseFragment() {

    /**
     * Built in initViews. initListeners attaches its click handler through a safe call, so that
     * call does nothing while this is still null.
     */
    var shareAdapter: EditResultShareAdapter? = null//分享图标列表
    /**
     * These labels double as keys: the when block in the click listener matches these exact
     * strings. A renamed label without a matching branch still gets logged and reported but shares
     * nothing.
     */
    val shareOptions = arrayListOf("Facebook", "WhatsApp", "Messenger", "Instagram", "Other")
    /**
     * Lazy, so activity is read at the first Facebook share and not when the fragment is
     * constructed.
     */
    private val faceBookShareUtils by lazy { FacebookSharer(activity) }
    /**
     * Scoped to the host activity rather than this fragment, so it is the same instance the
     * activity and its other fragments get.
     */
    private val mainResultViewModel by activityViewModels<MainResultViewModel>()
    /**
     * Scoped to this fragment; it is used only for the share report.
     */
    private val commonViewModel by lazy { ViewModelProvider(this)[CommonViewModel::class.java] }

    companion object {}

    override val layoutId: Int = R.layout.fragment_main_result

    override fun initListeners() {
        //更新并显示最终的工作结果图
        mainResultViewModel.resultLiveData.observe(viewLifecycleOwner) {
            // Each emission reloads from resultPath, the watermarked image, with 8 dp corners
            // converted to pixels.
            ivResult.load(File(it.resultPath)) {
                transformations(RoundedCornersTransformation(dpToPx(8f).toFloat()))
            }
            // savePicture is called with false here and with true after watermark removal in
            // showResultImage.
            mainResultViewModel.initResult(it)
            //保存最终图片至相册
            mainResultViewModel.savePicture(requireActivity(), false)
            //处理制作完成结果的tmp图片
            MaterialTmpImgUtils.addTmpImages(listOf(it.resultPath))
        }
        //分享
        shareAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val name = shareAdapter!!.getItem(position)
            // A name with no matching branch gets no share action, but the stats event and the
            // report below still run.
            when (name) {
                "Facebook" -> {//图片分享--Facebook
                    shareToFacebook()
                }

                "WhatsApp" -> {//图片分享--WhatsApp
                    shareToWhatsApp()
                }

                "Messenger" -> {//图片分享--Messenger
                    shareToMessenger()
                }

                "Instagram" -> {//图片分享--Instagram
                    shareToInstagram()
                }

                "Other" -> {//图片分享--Other
                    shareToOther()
                }
            }
            val params = HashMap<String, String>()
            params["key1"] = name ?: ""
            // A null item is logged as an empty string. The report that follows calls
            // indices.first(), which throws if indices is empty, so the view model must hold at
            // least one index by the time a share is tapped.
            StatsDispatcher.getInstance().onEventWithMap("PicShare", "", params)
            //发送分享图片数据
            commonViewModel.report(
                "makeMaterial",
                mapOf(
                    "id" to mainResultViewModel.indices.first(),
                    "act" to 2
                )
            )
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        //初始化分享图标列表
        shareAdapter = EditResultShareAdapter(requireContext()).also { adapter ->
            share_recycler.apply {
                // Lays the share icons out in one horizontal row.
                layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
                this.adapter = adapter
            }
        }
        // The icons appear in the order of shareOptions.
        shareAdapter?.setNewData(shareOptions)
        //点击去除水印
        v_bg_no_watermark.setOnClickListener {
            StatsDispatcher.getInstance().onEvent("ClickRemoveWatermark")
            //Pro版本直接去除水印，否则看激励视频广告去除水印
            watchAdVideoOrNot()
        }
        // Logged once per initViews call, whether or not the button is clicked.
        StatsDispatcher.getInstance().onEvent("ShowRemoveWatermark")
    }

    /**
     * 检查是否安装了指定的应用
     * @param packageName 包名
     * @param notInstalledTipResId 如果判断到没有安装指定APP，则弹出该气泡通知用户
     */
    private fun showNotInstalledTip(packageName: String, notInstalledTipResId: Int): Boolean {
        // When the package is missing, this shows the toast and returns true, and the share
        // methods stop there.
        if (!ActivityUtil.isAppInstalled(packageName, PackageManager.GET_CONFIGURATIONS)) {
            ToastUtil2.showToastResource(notInstalledTipResId)
            return true
        }
        return false
    }


    /**
     * 显示结果大图
     */
    private fun showResultImage() {
        //activity不存在或fragment已经脱离activity ,不展示图片
        if (isDetached || !isAdded) {
            // The fragment may be called back from the ad after leaving its activity.
            // requireActivity would throw then, so this returns first.
            return
        }

        // If result is null the view keeps the watermarked image, but the save with true still
        // runs and the watch-video group is still hidden.
        mainResultViewModel.result?.let { resultData ->
            ivResult.load(File(resultData.noWatermarkPath)) {
                transformations(RoundedCornersTransformation(dpToPx(8f).toFloat()))
            }
        }
        //保存最终图片至相册(去水印)
        mainResultViewModel.savePicture(requireActivity(), true)
        // Hides the watch-video group once the watermark-free image has been requested.
        group_watch_video.visibility = View.GONE
    }

    /**
     * facebook分享
     * @return 是否弹出过气泡
     */
    private fun shareToFacebook(): Boolean {
        // Returns true if the tip was shown. A null savedPath returns false without sharing
        // anything, and the same holds for the other share methods.
        if (showNotInstalledTip("com.facebook.katana", R.string.str_facebook_is_not_installed)) return true
        //FB分享
        mainResultViewModel.savedPath?.let { path ->
            faceBookShareUtils.shareImage(path)
        }
        return false
    }

    /**
     * instgram分享
     * @return 是否弹出过气泡
     */
    private fun shareToInstagram(): Boolean {
        if (showNotInstalledTip("com.instagram.android", R.string.str_instagram_is_not_installed)) return true
        //INS分享
        mainResultViewModel.savedPath?.let { path ->
            AppShareUtils.shareToInstagram(context, path)
        }
        return false
    }

    /**
     * messenger分享
     * @return 是否弹出过气泡
     */
    private fun shareToMessenger(): Boolean {
        if (showNotInstalledTip("com.facebook.orca", R.string.str_messenger_is_not_installed)) return true
        //Messenger分享
        mainResultViewModel.savedPath?.let { path ->
            AppShareUtils.shareToMessenger(context, path)
        }
        return false
    }

    /**
     * 其他分享
     */
    private fun shareToOther() {
        // Returns without sharing when the fragment has no activity.
        val activity = activity ?: return
        // These six package names are passed to shareMedia along with the path. How the list is
        // used is decided inside ShareUtils.
        val whiteList = ArrayList<String>()
        whiteList.add("com.facebook.katana")
        whiteList.add("com.whatsapp")
        whiteList.add("com.facebook.orca")
        whiteList.add("com.ss.android.ugc.trill")
        whiteList.add("com.zhiliaoapp.musically")
        whiteList.add("com.instagram.android")
        mainResultViewModel.savedPath?.let { path ->
            ShareUtils.shareMedia(activity, path, whiteList)
        }
    }

    /**
     * whatsapp分享
     * @return 是否弹出过气泡
     */
    private fun shareToWhatsApp(): Boolean {
        if (showNotInstalledTip("com.whatsapp", R.string.str_whatsapp_is_not_installed)) return true
        //WhatsApp分享
        mainResultViewModel.savedPath?.let { path ->
            AppShareUtils.shareToWhatsapp(context, path)
        }
        return false
    }

    /**
     * 看激励视频去除水印
     */
    private fun watchAdVideoOrNot() {
        // VIP users skip the ad and get the watermark-free image at once.
        if (AdConfigUtil.isVip()) {
            showResultImage()
            return
        }
        // With no configured ad id this returns before the loading dialog is shown, so nothing
        // needs dismissing.
        val noWatermarkRewardAdId = AdIdManager.getAdIds()?.noWatermarkRewardAdId ?: return
        // The loading dialog is shown only when the host is an AppCompatActivity.
        if (requireActivity() is AppCompatActivity) {
            (requireActivity() as AppCompatActivity).showLoading()
        }
        // Without an ad service the loading dialog shown above is dismissed again.
        val adService = AdManager.getInstance().getAdService() ?: return requireActivity().dismissLoading()
        val rewardAdService = adService.rewardAdService() ?: return requireActivity().dismissLoading()
        rewardAdService.loadAd(
            requireActivity(),
            noWatermarkRewardAdId,
            {
                // The callback may run after the fragment has left its activity. Checking isAdded
                // first keeps requireActivity from throwing.
                if (!isDetached && isAdded) {
                    if (requireActivity() is AppCompatActivity) {
                        (requireActivity() as AppCompatActivity).dismissLoading()
                    }
                }
            },
            {
                // showResultImage does its own attachment check before touching the view.
                showResultImage()
            },
            {

            }
        )
    }

    /**
     * Only delegates to the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
