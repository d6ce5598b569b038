/*
 * Runs the material editing screen. It wires the child panel, player and adjust fragments, a
 * draggable layer list, the undo and redo buttons and the save and watch-ad controls, and keeps
 * all of them in step with the shared timeline. View models come from the activity in onAttach and
 * are cleared in onDetach. onActivityCreated then builds the layer list, finds the child
 * fragments, creates the timeline and registers listeners, in that order. Timeline changes arrive
 * through onTimelineUpdated, which mirrors each update type onto the adjust fragment, while canvas
 * edits flow back through the AdjustFragment.Callback methods into EditActViewModel. Saving runs
 * an export, which a rewarded ad may gate when the current material is locked, and interstitial
 * ads are preloaded and shown on template switches.
 */
package com.dralavo.davinci.editor

import adcore.AdManager
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.ad.AdIdManager
import app.stats.StatsDispatcher
import app.ui.dismissLoading
import app.ui.showLoading
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.adapter.DragLayerAdapter
import com.dralavo.davinci.editor.adjust.AdjustFragment
import com.dralavo.davinci.editor.cmd.LayerMoveCmd
import com.dralavo.davinci.editor.module.CuteViewModel
import com.dralavo.davinci.editor.panel.MainPanelFragment
import com.dralavo.davinci.editor.player.VideoPlayerFragment
import com.dralavo.davinci.editor.pojo.EffectWrapper
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.pojo.track.ResActionWrapper
import com.dralavo.davinci.editor.template.TemplateMainFragment
import com.dralavo.davinci.editor.timeline.SkyExportViewModel
import com.dralavo.davinci.editor.timeline.TimelineSession
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.editor.timeline.TimelineUpdateListener
import com.dralavo.davinci.editor.timeline.UpdateDesc
import com.dralavo.davinci.editor.timeline.UpdateType
import com.dralavo.davinci.editor.viewmodel.CommonViewModel
import com.dralavo.davinci.widget.dragdropswiperecyclerview.DragDropSwipeRecyclerView
import com.dralavo.davinci.widget.dragdropswiperecyclerview.DragDropSwipeRecyclerView.ListOrientation
import com.xdavinci.config.AdConfigUtil
import command.CommandManager
import dragdrop.ItemDragListener
import dragdrop.ItemSwipeListener
import dragdrop.ListScrollListener
import adcallback.AdCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import adcallback.RewardAdCallback
import screen.ScreenUtils
import tv.athena.klog.api.KLog
import java.io.File
import java.util.ArrayList
import java.util.HashMap

/**
 * Implements three listener interfaces so the adjust fragment, the template panel and the timeline
 * dispatcher can call straight into this fragment. It registers with TimelineUpdateDispatcher in
 * initListeners and unregisters in onDestroyView.
 */
class EditFragment : BaseFragment(), AdjustFragment.Callback, TimelineUpdateListener,
    TemplateMainFragment.TemplateMainFragmentListener {
    //region 成员变量
    internal val viewCallback: EditFragmentCallback = EditFragmentCallback(this)

    /**
     * Looked up by id in initFragments and null before that, so every use goes through a null-safe
     * call.
     */
    private var adjustFragment: AdjustFragment? = null
    /**
     * Created in initDragRecyclerView; its rows are rebuilt from the timeline's trackConfig each
     * time the layer panel is opened.
     */
    private var dragLayerAdapter: DragLayerAdapter? = null

    /**
     * These view models are activity-scoped, so sibling fragments share them. They are assigned in
     * onAttach and set back to null in onDetach, which turns later null-safe calls into no-ops.
     */
    internal var cuteViewModel: CuteViewModel? = null
    internal var editActViewModel: EditActViewModel? = null
    private var commonViewModel: CommonViewModel? = null
    private var skyExportViewModel: SkyExportViewModel? = null

    /**
     * Counts unlocked template switches in loadTemplateInterstitialAd. At 0 it only increments,
     * and after that it grows by one for each interstitial actually shown.
     */
    private var showTemplateLockAdNum = 0

    /** Empty reward-ad answers in a row; the third one unlocks without an ad. */
    internal var adWatchCount = 0

    /**
     * Reset to false at the start of watchAdVideoOrNot and set to true by the lambda given to
     * showLoading; while it is true, a loaded reward ad is not shown.
     */
    private var interstitialShown = false
    private var pendingPosition = 0

    /**
     * Starts false and is set to true only after the first reward ad closes and a preload id
     * exists; from then on watchAdVideoOrNot uses materialLockForPreloadRewardAdId.
     */
    private var isSecondRewardAdPreload = false
    /**
     * Holds the reward ad id last chosen by watchAdVideoOrNot, which may be null.
     */
    private var preloadRewardAdId: String? = null

    /**
     * Set to the host activity in onAttach, which throws if the host does not implement
     * EditorCallback.
     */
    internal var callback: EditorCallback? = null

    private var videoPlayerFragment: VideoPlayerFragment? = null
    private var mainPanelFragment: MainPanelFragment? = null

    /**
     * Rebuilt by saveMaterial in this order: material id or 0, background id or 0, the added ids,
     * then the drawn ids.
     */
    internal var materialIds: ArrayList<Int> = arrayListOf()

    companion object {
        // Stores the possibly null material under the "material" key of the arguments as a
        // Serializable.
        @JvmStatic
        fun newInstance(
            material: MaterialItem?,
        ): EditFragment {
            return EditFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("material", material)
                }
            }
        }
    }

    //endregion


    private fun initDragRecyclerView() {
        // Creates a new adapter each time it runs. Both horizontal swipe directions are disabled,
        // so rows can only be dragged vertically to reorder layers.
        dragLayerAdapter = DragLayerAdapter()
        val recyclerView = requireView().findViewById<DragDropSwipeRecyclerView>(R.id.drag_recycler_view)
        recyclerView.apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = dragLayerAdapter
            orientation = ListOrientation.VERTICAL_LIST_WITH_VERTICAL_DRAGGING
            disableSwipeDirection(ListOrientation.DirectionFlag.RIGHT)
            disableSwipeDirection(ListOrientation.DirectionFlag.LEFT)
            swipeListener = itemSwipeListener
            dragListener = itemDragListener
            scrollListener = listScrollListener
        }
        // The layer panel starts hidden, and the icon click below toggles it.
        requireView().findViewById<LinearLayout>(R.id.ll_drag_layer).visibility = View.GONE
        // Opening the panel first reloads the adapter from the current trackConfig, so the rows
        // match the timeline's present layer order. Closing it skips the reload.
        requireView().findViewById<LinearLayout>(R.id.ll_layer_icon).setOnClickListener {
            // 展开时刷新数据
            if (requireView().findViewById<LinearLayout>(R.id.ll_drag_layer).visibility != View.VISIBLE) {
                val items = TimelineUpdateDispatcher.trackConfig?.toActionWrappers()?.toMutableList()
                val layerAdapter = dragLayerAdapter
                if (items != null && layerAdapter != null) {
                    // Clears the list by removing the last row until none remain, which avoids
                    // index shifts as rows are removed.
                    while (layerAdapter.itemCount > 0) {
                        layerAdapter.removeItem(layerAdapter.itemCount - 1)
                    }
                    // If trackConfig or the adapter is null, this block is skipped and the panel
                    // opens with whatever rows the adapter already held.
                    items.forEach { layerAdapter.addItem(it) }
                    val dragRecyclerView = requireView().findViewById<DragDropSwipeRecyclerView>(R.id.drag_recycler_view)
                    val layoutParams = dragRecyclerView.layoutParams
                    // More than 5 rows gives a fixed 320dp height so the list scrolls inside the
                    // panel. 5 or fewer rows wrap their content; for example, 6 rows give 320dp
                    // and 4 rows give WRAP_CONTENT.
                    layoutParams.height = if (layerAdapter.itemCount > 5) ScreenUtils.getInstance()
                        .dpToPx(320) else ViewGroup.LayoutParams.WRAP_CONTENT
                    dragRecyclerView.layoutParams = layoutParams
                }
            }
            // Visibility is read again after the refresh, which did not change it, so a closed
            // panel becomes VISIBLE and an open one becomes GONE.
            requireView().findViewById<LinearLayout>(R.id.ll_drag_layer).visibility =
                if (requireView().findViewById<LinearLayout>(R.id.ll_drag_layer).visibility == View.VISIBLE) View.GONE else View.VISIBLE
            // Keeps the icon hidden while the panel is open and shown while it is closed.
            updateLayerIconVisibility()
        }
        requireView().findViewById<ImageView>(R.id.iv_close_layer).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.ll_drag_layer).visibility = View.GONE
            updateLayerIconVisibility()
        }

    }

    /**
     * Uses INVISIBLE rather than GONE, so the icon keeps its layout space while the panel is open.
     */
    private fun updateLayerIconVisibility() {
        val layerIcon = requireView().findViewById<LinearLayout>(R.id.ll_layer_icon)
        val dragLayer = requireView().findViewById<LinearLayout>(R.id.ll_drag_layer)
        layerIcon.visibility = if (dragLayer.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Only logs the swipe; with both swipe directions disabled in initDragRecyclerView, this is
     * not expected to fire from user input.
     */
    private val itemSwipeListener = object : ItemSwipeListener<ResActionWrapper> {
        override fun onItemSwiped(
            position: Int,
            direction: ListOrientation.DirectionFlag,
            item: ResActionWrapper
        ): Boolean {
            KLog.i("EditItemSwipeListener", "onItemSwiped  position:${position}")
            return false
        }
    }

    private val itemDragListener = object : ItemDragListener<ResActionWrapper> {

        // Fires for every intermediate move during a drag and only logs; the layer order is
        // committed in onItemDropped.
        override fun onItemDragged(previousPosition: Int, newPosition: Int, item: ResActionWrapper) {
            KLog.d(
                "onItemDragListener",
                "onItemDragged  previousPosition:${previousPosition}   newPosition:${newPosition} ",
            )
        }

        // The selection follows the dropped row. A LayerMoveCmd goes through CommandManager only
        // when the position changed, so undo and redo can reverse it. For example, dropping from 0
        // to 3 selects row 3 and executes LayerMoveCmd(0, 3, item), while dropping row 2 back at 2
        // only reselects it.
        override fun onItemDropped(initialPosition: Int, finalPosition: Int, item: ResActionWrapper) {
            KLog.i("onItemDragListener", "onItemDropped  initialPosition:${initialPosition}   finalPosition:${finalPosition} ")
            dragLayerAdapter?.setSelectedIndex(finalPosition)
            if (initialPosition != finalPosition) {
                val cmd = LayerMoveCmd(initialPosition, finalPosition, item)
                CommandManager.execute(cmd)
            }

        }
    }

    /**
     * The list widget takes a scroll listener, but neither callback does anything here.
     */
    private val listScrollListener = object : ListScrollListener {
        override fun onListScrollStateChanged(scrollState: ListScrollListener.ScrollState) {
            // No need to implement this method
        }

        override fun onListScrolled(
            scrollDirection: ListScrollListener.ScrollDirection,
            distance: Int
        ) {
            // No need to implement this method
        }
    }

    /**
     * The view exists at this point, so postCurrentMaterialLoad can find its anchor view. Both ad
     * preloads are skipped when ads are disabled.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        System.gc()
        this.postCurrentMaterialLoad()
        if (!AdConfigUtil.isAdDisabled()) {
            //预加载
            loadSwitchTemplateInterstitialAd()
            //预加载创意
            preloadRewardAds()
        }
    }

    /**
     * Returns without loading anything when no ad ids are available. The main-lock reward ad is
     * preloaded only for a locked current material, while the general lock ad is preloaded
     * whenever its id is set.
     */
    private fun preloadRewardAds() {
        val adId = AdIdManager.getAdIds()
        if (adId == null) {
            return
        }
        if (isMaterialLocked()) {
            adId.mainMaterialLockRewardAdId?.let {
                KLog.d("ProVideoEditFragment", "preloadRewardAd mainMaterialLockRewardAdId ${adId.mainMaterialLockRewardAdId}")
                preloadRewardById(it)
            }
        }
        adId.materialLockRewardAdId?.let {
            KLog.d("ProVideoEditFragment", "preloadRewardAd materialLockRewardAdId ${adId.materialLockRewardAdId}")
            preloadRewardById(it)
        }
    }

    /**
     * Returns early once the fragment is detached or not added, because requireActivity would
     * throw then. It passes no callback, so nothing here reacts to the load result.
     */
    private fun preloadRewardById(adId: String) {
        if (isDetached || !isAdded) {
            return
        }
        KLog.d("ProVideoEditFragment", "preloadRewardById adId $adId")
        AdManager.getInstance().getAdService()?.rewardAdService()?.loadAd(requireActivity(), adId, null)
    }

    /**
     * True only when maskEnabled is explicitly false, portraitItem reports a lock, and
     * portraitItem's id equals currMaterial's id. A null view model or a null maskEnabled makes
     * the first comparison false, so the result is false.
     */
    private fun isMaterialLocked(): Boolean {
        return editActViewModel?.maskEnabled == false && editActViewModel?.portraitItem?.hadLock() == true
                && editActViewModel?.portraitItem?.id == editActViewModel?.currMaterial?.id
    }

    /**
     * Deferred to the view's message queue, so it runs after the current lifecycle callback
     * returns. It hands the current image path to the host's onClear and does nothing when the
     * path is null.
     */
    private fun postCurrentMaterialLoad() {
        requireView().findViewById<LinearLayout>(R.id.ll_drag_layer).post {
            editActViewModel?.currImgPath?.let {
                callback?.onClear(it)
            }
        }
    }

    /**
     * The child fragments are looked up by their layout ids. A missing fragment yields null, while
     * a fragment of another type makes the cast throw.
     */
    private fun initFragments() {
        childFragmentManager.apply {
            mainPanelFragment = findFragmentById(R.id.panel_fragment) as MainPanelFragment?
            videoPlayerFragment = findFragmentById(R.id.player_fragment) as VideoPlayerFragment?
            adjustFragment = findFragmentById(R.id.adjust_fragment) as AdjustFragment?
        }
        // The timeline is created here, and resizeView's coroutine then passes the canvas size to
        // TimelineSession.
        TimelineSession.createTimeline()
        adjustFragment?.setMoveSelectedToTop(false)

        resizeView()
        // The player is marked not prepared, with its play button hidden, before initPlayer runs.
        videoPlayerFragment?.setPlayButtonVisible(false)
        videoPlayerFragment?.onPreparedChanged(false)
        videoPlayerFragment?.initPlayer()
    }

    private fun initListeners() {
        // Paired with removeListener in onDestroyView, so dispatcher callbacks stop once the view
        // is gone.
        TimelineUpdateDispatcher.addListener(this)
        requireView().findViewById<ImageButton>(R.id.undoBtn).setOnClickListener {
            StatsDispatcher.getInstance().onEventWithLabel("Undo", "Edit")
            // Undo and redo act on the global CommandManager; the selected state of these buttons
            // is refreshed in onTimelineUpdated.
            CommandManager.undo()
        }
        requireView().findViewById<ImageButton>(R.id.redoBtn).setOnClickListener {
            StatsDispatcher.getInstance().onEventWithLabel("Redo", "Edit")
            CommandManager.redo()
        }
        requireView().findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            requireActivity().onBackPressed()
        }
        requireView().findViewById<TextView>(R.id.makeBtn).setOnClickListener {
            StatsDispatcher.getInstance().onEventWithLabel("SaveClick", "")
            // Sets selectedIndex to 6 before branching, so isTemplateMode returns true when the
            // watch-ad button is tapped afterwards.
            editActViewModel?.selectedIndex = 6
            // There are three outcomes. With ads disabled, the export runs directly. A locked
            // material opens the watch-ad overlay tagged "MainLockMaterial". Otherwise
            // makeMaterial gets true, because ads are known to be enabled in that branch.
            if (AdConfigUtil.isAdDisabled()) {
                makeMaterial(false)
            } else if (isMaterialLocked()) {
                cuteViewModel?.from = "MainLockMaterial"
                StatsDispatcher.getInstance().onEventWithLabel("ShowWatchAd", "MainLockMaterial")
                requireView().findViewById<ConstraintLayout>(R.id.cl_watch_ad).visibility = View.VISIBLE
            } else {
                makeMaterial(!AdConfigUtil.isAdDisabled())
            }
        }

        // The loading flag drives the watch-ad overlay: true shows it and logs the current source,
        // and false hides it and clears the source. Observing with viewLifecycleOwner stops
        // delivery when the view is destroyed.
        cuteViewModel?.loading?.observe(viewLifecycleOwner) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_watch_ad).visibility =
                if (it) {
                    StatsDispatcher.getInstance().onEventWithLabel("ShowWatchAd", cuteViewModel?.from ?: "")
                    View.VISIBLE
                } else {
                    cuteViewModel?.from = null
                    View.GONE
                }
        }
        // Shows the preview image once the first load is reported, and hides it while it is not.
        cuteViewModel?.firstLoad?.observe(viewLifecycleOwner) {
            refreshAdjustView(it)
        }
        editActViewModel?.textLiveData?.observe(viewLifecycleOwner) { trackInfoId ->
            adjustFragment?.removeEffectByTrackId(trackInfoId)
        }
        // In template mode with a locked material, the main-lock reward ad runs, and a granted
        // reward closes the overlay and exports with false. Every other case goes through
        // watchAdVideoOrNot.
        requireView().findViewById<ImageView>(R.id.iv_watch_video_ad).setOnClickListener {
            StatsDispatcher.getInstance().onEventWithLabel("ClickWatchAd", cuteViewModel?.from ?: "")
            if (isTemplateMode() && isMaterialLocked()) {
                showMainMaterialLockRewardAd { rewarded ->
                    if (rewarded) {
                        hideWatchAdLayout()
                        makeMaterial(false)
                    }
                }
            } else {
                watchAdVideoOrNot()
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_watch_ad).setOnClickListener {
            // 不做任何处理，只是消费点击事件
        }
        // Tapping a layer row selects the canvas effect whose track name matches the row.
        dragLayerAdapter?.setOnItemSelected { _, selectedItem ->
            selectedItem?.skyTrackName?.let { adjustFragment?.selectEffectByTrack(it) }
        }
    }

    internal fun makeMaterial(isExport: Boolean) {
        // Returns silently, without showing loading, when no timeline exists.
        val skyTimeline = TimelineSession.timeline ?: return
        showLoading()
        // The export callback is handled inside lifecycleScope, so dismissing the loading state
        // and handling the result happen on the main thread. isExport is only logged here.
        skyExportViewModel?.exportVideo(skyTimeline) { success, path, error ->
            lifecycleScope.launch {
                dismissLoading()
                KLog.i("ProVideoEditFragment", "makeMaterial success:$success path:$path isExport:$isExport")
                // path is the plain image, error the watermarked copy: both go to the result screen.
                handleMaterialResult(success, path, error, AdConfigUtil.isVip())
            }
        }

    }

    /**
     * Reads the selectedIndex value 6 that makeBtn sets; false when the view model is null.
     */
    fun isTemplateMode(): Boolean {
        return editActViewModel?.selectedIndex == 6
    }

    /**
     * Loads the switch interstitial. Load and show failures are ignored here, and
     * loadTemplateInterstitialAd calls this again whenever no ad is ready.
     */
    internal fun loadSwitchTemplateInterstitialAd() {
        if (AdConfigUtil.isAdDisabled()) {
            return
        }
        val adIds = AdIdManager.getAdIds() ?: return
        adIds.switchInterstitialAdId?.let {
            AdManager.getInstance().getAdService()?.interstitialAdService()?.load(it, object : AdCallback {
                override fun onAdLoaded(adId: String?) = Unit
                override fun onAdLoadFailed(adId: String?, errorCode: String, errorMsg: String?) = Unit
                override fun onAdOpened(adId: String?) = Unit
                override fun onAdFailedToShow(adId: String?, errorCode: String) = Unit
                override fun onAdClosed(closedAdId: String?) {
                    // 关闭后预加载下一次的插屏
                    if (closedAdId == adIds.switchInterstitialAdId) {
                        loadSwitchTemplateInterstitialAd()
                    }
                }
            })
        }
    }

    /**
     * Guarded because requireView throws once the fragment is detached or not added.
     */
    fun hideWatchAdLayout() {
        if (!isDetached && isAdded) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_watch_ad).visibility = View.GONE
            cuteViewModel?.from = null
        }
    }

    /**
     * Updates the current image path first so the refreshed templates read the new one.
     */
    fun replaceImage(path: String, tag: String) {
        editActViewModel?.updateCurrImgPath(path)
        mainPanelFragment?.refreshTemplates()
    }


    override fun onEffectTouchDown(effectWrapper: EffectWrapper) {

    }

    /**
     * Called while an effect is being moved on the canvas, whereas onEffectParentChanged passes
     * both the previous and the current wrapper.
     */
    override fun onEffectTransformed(effectWrapper: EffectWrapper) {
        editActViewModel?.dragToUpdateTransform(effectWrapper)
    }

    override fun onEffectFlipped(effectWrapper: EffectWrapper) {
        editActViewModel?.flipEffect(effectWrapper)
    }

    override fun onEffectParentChanged(before: EffectWrapper?, current: EffectWrapper) {
        editActViewModel?.pointUpToUpdateTransform(before, current)
    }

    override fun onEffectCopied(effectWrapper: EffectWrapper) {
        editActViewModel?.copyEffect(effectWrapper)
    }

    /**
     * Wrappers with layerIndex 3 go to removePortrait and every other layer goes to removeEffect.
     */
    override fun onEffectDeleted(effectWrapper: EffectWrapper) {
        if (effectWrapper.layerIndex == 3) {
            editActViewModel?.removePortrait(effectWrapper)
        } else {
            editActViewModel?.removeEffect(effectWrapper)
        }
    }

    override fun onEffectTouchUp(effectWrapper: EffectWrapper) {
        editActViewModel?.postEffectValue(effectWrapper)
    }

    /**
     * Highlights the layer row whose skyTrackName equals the effect's text. For example, tracks
     * [a, b, c] and text "b" select row 1. No match, or a null wrapper, leaves the list selection
     * unchanged, but the view model still receives the selection, including null.
     */
    override fun onSelectionChanged(effectWrapper: EffectWrapper?) {
        val id = effectWrapper?.text
        val trackConfig = TimelineUpdateDispatcher.trackConfig
        val trackList = trackConfig?.toActionWrappers()?.toMutableList()

        val index = trackList?.indexOfFirst { it.skyTrackName == id }
        if (index != null && index > -1) dragLayerAdapter?.setSelectedIndex(index)
        editActViewModel?.postSelectedEffect(effectWrapper)
    }

    /**
     * Picks the reward ad id: materialLockRewardAdId at first, then
     * materialLockForPreloadRewardAdId once a first ad has closed with that id set. Nothing
     * happens when the chosen id is null.
     */
    private fun watchAdVideoOrNot() {
        interstitialShown = false
        val adIds = AdIdManager.getAdIds() ?: return
        val rewarded = if (isSecondRewardAdPreload) {
            adIds.materialLockForPreloadRewardAdId
        } else {
            adIds.materialLockRewardAdId
        }

        preloadRewardAdId = rewarded
        rewarded?.let {
            // Loading is shown only when the host is an AppCompatActivity, and its lambda is what
            // sets interstitialShown.
            if (requireActivity() is AppCompatActivity) {
                requireActivity().showLoading { interstitialShown = true }
            }

            AdManager.getInstance().getAdService()?.rewardAdService()?.loadAd(
                requireActivity(),
                rewarded,
                object : RewardAdCallback {
                    @SuppressLint("MissingPermission")
                    override fun onLoadError(
                        adUnitId: String?,
                        errorCode: String,
                        errorMessage: String?
                    ) {
                        // A load error only dismisses loading and logs; the watch-ad overlay stays
                        // up so the user can tap again.
                        lifecycleScope.launch {
                            dismissLoading()
                            KLog.e("ProVideoEditFragment", "watchAdVideoOrNot onAdLoadFailed $errorMessage")
                        }
                    }

                    override fun onLoaded(adUnitId: String?) {
                        // Skips showing the loaded ad once interstitialShown has been set.
                        if (!interstitialShown) {
                            lifecycleScope.launch {
                                dismissLoading()
                                AdManager.getInstance().getAdService()?.rewardAdService()?.showAd(requireActivity(), adUnitId)
                            }
                        }
                    }

                    override fun onPlayStart(adUnitId: String?) {
                    }

                    // After the first close, the second ad id is preloaded and the flag switched,
                    // so the next watch uses that id. If the id is null, the flag stays false.
                    override fun onClosed(adUnitId: String?) {
                        KLog.i("ProVideoEditFragment", "watchAdVideoOrNot userClose ${adUnitId}, isSecondRewardAdPreload $isSecondRewardAdPreload")
                        if (!isSecondRewardAdPreload) {
                            adIds.materialLockForPreloadRewardAdId?.let {
                                preloadRewardById(it)
                                isSecondRewardAdPreload = true
                            }
                        }
                    }

                    // Runs only while the fragment is attached, because requireView below would
                    // throw otherwise.
                    override fun onRewarded(adUnitId: String?) {
                        if(!isDetached && isAdded){
                            lifecycleScope.launch {
                                mainPanelFragment?.refreshTemplates()
                            }
                            // The unlock that waited for this reward runs now.
                            editActViewModel?.completionCallback?.invoke()
                            // Cleared after invoking so that a later reward cannot repeat the same
                            // unlock.
                            editActViewModel?.completionCallback = null
                            requireView().findViewById<ConstraintLayout>(R.id.cl_watch_ad).visibility = View.GONE
                            cuteViewModel?.from = null
                            KLog.i("ProVideoEditFragment", "watchAdVideoOrNot userEarnedReward $adUnitId")
                        }
                    }

                    override fun onPlayError(
                        adUnitId: String?,
                        errorMessage: String?,
                        errorCode: String
                    ) {
                    }
                }
            )

        }
    }

    /**
     * Reports true only after a reward was earned and the ad then closed, and false on a load or
     * play error. Closing without a reward never calls resultCallback. A missing ad id or a null
     * activity returns before loading is shown.
     */
    private fun showMainMaterialLockRewardAd(resultCallback: (Boolean) -> Unit) {
        val adId = AdIdManager.getAdIds() ?: return
        val mainMaterialLockRewardAdId = adId.mainMaterialLockRewardAdId ?: return
        KLog.i("ProVideoEditFragment", "showMainMaterialLockRewardAd adId $mainMaterialLockRewardAdId")
        activity?.let { hostActivity ->
            showLoading()
            AdManager.getInstance().getAdService()?.rewardAdService()?.loadAd(hostActivity, mainMaterialLockRewardAdId, object : RewardAdCallback {
                // Kept on this callback object, so each load tracks its own reward state.
                var shouldReward = false

                @SuppressLint("MissingPermission")
                override fun onLoadError(adUnitId: String?, errorCode: String, errorMessage: String?) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        dismissLoading()
                        resultCallback(false)
                    }
                }

                override fun onLoaded(adUnitId: String?) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        dismissLoading()
                        // Shows the ad with requireActivity rather than the captured hostActivity.
                        AdManager.getInstance().getAdService()?.rewardAdService()?.showAd(requireActivity(), adUnitId)
                    }
                }

                override fun onPlayStart(adUnitId: String?) {
                }

                override fun onClosed(adUnitId: String?) {
                    KLog.i("ProVideoEditFragment", "showMainMaterialLockRewardAd userClose shouldReward $shouldReward")
                    // The reward is acted on at close time, so the export starts only after the ad
                    // is dismissed.
                    if (shouldReward) {
                        lifecycleScope.launch(Dispatchers.Main) {
                            resultCallback(true)
                        }
                    }
                }

                override fun onRewarded(adUnitId: String?) {
                    shouldReward = true
                    KLog.i("ProVideoEditFragment", "showMainMaterialLockRewardAd userEarnedReward ")
                }

                override fun onPlayError(adUnitId: String?, errorMessage: String?, errorCode: String) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        dismissLoading()
                        resultCallback(false)
                    }
                }
            })
        }
    }

    /**
     * Locked templates never trigger an interstitial. Trace: at count 0 the count becomes 1 and
     * nothing is shown. At count 1 with an ad ready, it is shown and the count becomes 2. With
     * none ready, one is loaded for a later switch and the count is unchanged.
     */
    fun loadTemplateInterstitialAd(hadLock: Boolean) {
        KLog.i("ProVideoEditFragment", "hadLock：$hadLock  showTemplateLockAdNum:  $showTemplateLockAdNum")
        if (hadLock) {
            return
        }
        if (showTemplateLockAdNum == 0) {
            showTemplateLockAdNum++
            return
        }
        val adId = AdIdManager.getAdIds()
        adId?.switchInterstitialAdId?.let {
            KLog.i("ProVideoEditFragment", "loadTemplateInterstitialAd  hadLoaded:  ${AdManager.getInstance().getAdService()?.interstitialAdService()?.isReady(it)}")
            val interstitial = AdManager.getInstance().getAdService()?.interstitialAdService()
            if (interstitial?.isReady(it) == true) {
                interstitial.show(activity, it)
                showTemplateLockAdNum++
            } else {
                loadSwitchTemplateInterstitialAd()
            }
        }

    }

    /**
     * Resizes the canvas for the newly selected material, then applies the interstitial rules.
     */
    override fun onTemplateSelected(materialItem: MaterialItem, path: File?) {
        this.resizeView()
        loadTemplateInterstitialAd(materialItem.hadLock())
    }

    /**
     * Skipping both caches makes the preview reread the file, so an image rewritten at the same
     * path appears fresh. INVISIBLE keeps the view's measured size, which resizeView reads.
     */
    private fun refreshAdjustView(hadInit: Boolean) {
        val adjustView = requireView().findViewById<ImageView>(R.id.adjust_view)
        if (hadInit) {
            Glide.with(requireActivity())
                .load(editActViewModel?.currImgPath)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(adjustView)
            adjustView.visibility = View.VISIBLE
        } else {
            adjustView.visibility = View.INVISIBLE
        }
    }

    /**
     * Work is moved to the main thread. Each update closes the layer panel so its rows are never
     * stale, and syncs the undo and redo buttons with CommandManager.
     */
    override fun onTimelineUpdated(updateDesc: UpdateDesc) {
        lifecycleScope.launch(Dispatchers.Main) {
            hideLayerIcon()
            requireView().findViewById<ImageButton>(R.id.undoBtn).isSelected = CommandManager.canUndo()
            requireView().findViewById<ImageButton>(R.id.redoBtn).isSelected = CommandManager.canRedo()
            when (updateDesc.updateType) {
                // Template init clears every canvas layer and shows only the first main track's
                // effect.
                UpdateType.TemplateInit -> {
                    adjustFragment?.clearLayers()
                    val trackInfo = TimelineUpdateDispatcher.trackConfig?.findFirstMainTrack()
                    trackInfo?.effectWrapper?.let {
                        adjustFragment?.addEffect(it)
                    }
                }
                UpdateType.RemoveAdd, UpdateType.Remove -> {
                    updateDesc.targetTrackInfo?.skyTrackName?.let {
                        adjustFragment?.removeEffectByTrackId(it)
                    }
                }
                UpdateType.AddText -> {
                    updateDesc.targetTrackInfo?.let { trackInfo ->
                        val effectWrapper = trackInfo.effectWrapper
                        // Text effects are forced to layerIndex 2 before they are added to the
                        // canvas.
                        effectWrapper?.layerIndex = 2
                        adjustFragment?.addEffect(effectWrapper!!)
                    }
                }
                UpdateType.AddSticker -> {
                    val effectWrapper = updateDesc.targetTrackInfo?.effectWrapper
                    effectWrapper?.let {
                        adjustFragment?.addEffect(it)
                    }
                }
                // sticker transform
                UpdateType.TransformUnDo, UpdateType.TransformDo -> {
                    val effectWrapper = updateDesc.targetTrackInfo?.effectWrapper
                    // Passes the wrapper even when it is null; updateStickerLayer receives it as
                    // is.
                    adjustFragment?.updateStickerLayer(effectWrapper)
                }
                // portrait update
                UpdateType.PortraitRemoveDo -> {
                    updateDesc.targetTrackInfo?.skyTrackName?.let {
                        adjustFragment?.removeEffectByTrackId(it)
                    }
                }
                UpdateType.PortraitRemoveUnDo -> {
                    // Restores the portrait only when the track has a name.
                    updateDesc.targetTrackInfo?.takeIf { it.skyTrackName != null }?.effectWrapper?.apply {
                        adjustFragment?.addEffect(this)
                    }
                }
                UpdateType.PortraitReplace -> {
                    // Both the removal and the re-add use the first main track, so the old canvas
                    // effect with that track name is replaced by the track's current wrapper.
                    val trackInfo = TimelineUpdateDispatcher.trackConfig?.findFirstMainTrack()
                    trackInfo?.skyTrackName?.let { adjustFragment?.removeEffectByTrackId(it) }
                    trackInfo?.effectWrapper?.let {
                        adjustFragment?.addEffect(it)
                    }
                }
                UpdateType.LayerMove -> {
                    updateDesc.targetTrackInfo?.skyTrackName?.let {
                        // A layer move only reselects the moved track on the canvas; the list
                        // order was already changed by the drag.
                        adjustFragment?.selectEffectByTrack(it)
                    }
                }
                else -> {}
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The activity-scoped view models are resolved at once through value, so they are ready
        // before the view is created.
        cuteViewModel = activityViewModels<CuteViewModel>().value
        editActViewModel = activityViewModels<EditActViewModel>().value
        commonViewModel = activityViewModels<CommonViewModel>().value
        skyExportViewModel = activityViewModels<SkyExportViewModel>().value
        if (context is EditorCallback) {
            callback= context
        } else {
            // Attaching to a host that does not implement EditorCallback fails immediately with a
            // RuntimeException.
            throw RuntimeException(context.toString() + " must implement " + EditorCallback::onClear)
        }
    }

    override fun onDetach() {
        super.onDetach()

        // Nulling these makes callbacks that arrive after detach, such as ad results, skip their
        // view model work.
        cuteViewModel = null
        editActViewModel = null
        commonViewModel = null
        skyExportViewModel = null

        callback = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.material_edit_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The layer list is built before initListeners, whose setOnItemSelected call would be
        // skipped on a null adapter. The adjust image is then shown right away.
        setupDragList()
        initFragments()
        initListeners()
        refreshAdjustView(true)
    }

    private fun setupDragList() {
        initDragRecyclerView()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the dispatcher from reaching requireView after the view is destroyed.
        TimelineUpdateDispatcher.removeListener(this)
    }

    fun resetPanel() {
        // Returns the panel to its template list.
        mainPanelFragment?.showTemplateFragment()
    }

    fun refreshPanelAndLayers() {
        // 刷新面板数据
        mainPanelFragment?.refreshTemplates()
        syncLayerSelection()
    }

    fun collapsePanel() {
        // collapsePanel and closePanel both hide the panel's view, and expandPanel shows it; all
        // three do nothing before that view exists.
        mainPanelFragment?.view?.visibility = View.GONE
    }

    fun expandPanel() {
        mainPanelFragment?.view?.visibility = View.VISIBLE
    }

    fun closePanel() {
        mainPanelFragment?.view?.visibility = View.GONE
    }

    private fun hideLayerIcon() {
        // Closes the drag panel and shows the icon that reopens it.
        requireView().findViewById<LinearLayout>(R.id.ll_layer_icon).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_drag_layer).visibility = View.GONE
    }

    private fun syncLayerSelection() {
        // Selects the first main track's effect when it has a track name.
        TimelineUpdateDispatcher.trackConfig?.findFirstMainTrack()?.skyTrackName?.let {
            adjustFragment?.selectEffectByTrack(it)
        }
    }

    private fun resizeView() {
        lifecycleScope.launch {
            // Falls back to canvasSize when the current material has no video size.
            val sizeConfig = editActViewModel?.currMaterial?.extra?.videoSize ?: canvasSize
            KLog.i("ProVideoEditFragment", "resizeView  getCurrMaterial:  ${editActViewModel?.currMaterial?.id}")
            KLog.i("ProVideoEditFragment", "resizeView  sizeConfig:  $sizeConfig")
            // Posted so adjust_view has been measured before its width and height are read.
            view?.findViewById<ImageView>(R.id.adjust_view)?.post {
                val adjustViewLeft = view?.findViewById<View>(R.id.view_player_left) ?: return@post
                val adjustViewRight = view?.findViewById<View>(R.id.view_player_right) ?: return@post
                sizeConfig ?: return@post
                val adjustView = requireView().findViewById<ImageView>(R.id.adjust_view)
                // Compares the view's aspect ratio with the content's. A landscape size, or a view
                // no wider than the content, hides both side bars.
                val widthDiff = adjustView.width * 1.0 / adjustView.height - sizeConfig.width * 1.0 / sizeConfig.height
                // 渲染比例大于播放器比例的情况，不再需要Left和right的padding
                if (sizeConfig.width > sizeConfig.height || widthDiff <= 0) {
                    adjustViewLeft.visibility = View.GONE
                    adjustViewRight.visibility = View.GONE
                    return@post
                }
                // The content is scaled to the view height and the leftover width is split between
                // the sides. For example, a 1080x1920 view and a 720x1440 size scale the content
                // to 720/(1440/1920)=960 wide, so each side gets (1080-960)/2=60 and the right
                // gets 62.
                val sideWidth = ((adjustView.width - sizeConfig.width / (sizeConfig.height * 1.0 / adjustView.height)) / 2).toInt()
                val adjustViewLeftParams = adjustViewLeft.layoutParams
                adjustViewLeftParams.width = sideWidth
                adjustViewLeft.layoutParams = adjustViewLeftParams
                val adjustViewRightParams = adjustViewRight.layoutParams
                adjustViewRightParams.width = sideWidth + 2
                adjustViewRight.layoutParams = adjustViewRightParams
            }
            // Set outside the post, so the canvas background and timeline receive the raw size
            // before the side bars are laid out.
            if (sizeConfig != null) {
                adjustFragment?.setBackgroundSize(sizeConfig.width, sizeConfig.height)
                TimelineSession.setVideoSize(sizeConfig.width, sizeConfig.height)
            } else {
                KLog.e("ProVideoEditFragment", "timelineSize error")
            }
        }
    }


    /** 上报本次合成用到的素材ID */
    internal fun saveMaterial() {
        // Null items are skipped. Items with a null id are left out of the id lists but written as
        // -1 in the strings; for example, added items [id 5, null, id null] give addedIds [5] and
        // addedString "5,-1".
        val addedIds: ArrayList<Int> = ArrayList<Int>()
        val drawIds: ArrayList<Int> = ArrayList<Int>()
        var drawString = ""
        var addedString = ""
        var materialIdString = ""
        editActViewModel?.addedItems?.let {
            items@ for (item in it) {
                if (item == null) {
                    continue@items
                }
                item.id?.let {
                    addedIds.add(it)
                }

                if (addedString.isEmpty()) {
                    addedString += (item.id ?: -1)
                } else {
                    addedString += "," + (item.id ?: -1)
                }
            }
        }
        editActViewModel?.materialList?.let {
            materials@ for (item in it) {
                if (item == null) {
                    continue@materials
                }
                item.id?.let {
                    drawIds.add(it)
                }

                if (drawString.isEmpty()) {
                    drawString += (item.id ?: -1)
                } else {
                    drawString += "," + (item.id ?: -1)
                }
            }
        }
        // Uses -1 when there is no current material.
        materialIdString = editActViewModel?.getMaterialValue()?.id?.toString() ?: "-1"

        // The event map uses key1 for the material id, key3 for the materialList ids and key4 for
        // the added ids.
        val map = HashMap<String, String>()
        map.put("key1", materialIdString)
        //key2背景ID
        map.put("key2", editActViewModel?.background?.id?.toString() ?: "-1")
        map.put("key3", drawString)
        map.put("key4", addedString)
        StatsDispatcher.getInstance().onEventWithMap("SaveSuccess", "", map)

        // Rebuilt on every save. Missing material and background ids become 0 here, whereas the
        // event map uses -1.
        this.materialIds.clear()
        this.materialIds.add(editActViewModel?.getMaterialValue()?.id ?: 0)
        this.materialIds.add(editActViewModel?.background?.id?.toInt() ?: 0)
        this.materialIds.addAll(addedIds)
        this.materialIds.addAll(drawIds)
        // Sends the collected ids with act set to 1.
        commonViewModel?.report("makeMaterial", mapOf("id" to this.materialIds, "act" to 1))
    }
}
