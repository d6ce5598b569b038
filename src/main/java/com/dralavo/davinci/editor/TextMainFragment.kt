/*
 * Shows font categories as tabs over a ViewPager and lets the user add, restyle or re-font a text
 * overlay on the timeline. `cuteViewModel.categoryResult` fills the tabs, toggling the progress
 * bar, pager and retry button. Effect LiveData from the activity's `EditActViewModel` sets which
 * `textInfo`/`trackInfo` pair is being edited. Content and color edits change `textInfo` in place
 * and push it to the effect via `modifyText` on the IO dispatcher. Choosing a font either rebuilds
 * the selected text track or creates a new one through `TextAddCmd` on `CommandManager`.
 */
package com.dralavo.davinci.editor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.dralavo.commonutil.util.DisplayUtils
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.adapter.TextFragmentAdapter
import com.dralavo.davinci.editor.cmd.TextAddCmd
import com.dralavo.davinci.editor.module.CuteViewModel
import com.dralavo.davinci.editor.module.TextViewModel
import com.dralavo.davinci.editor.pojo.EffectWrapper
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.pojo.track.TrackInfo
import com.dralavo.davinci.editor.timeline.TimelineSession
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.editor.util.modifyText
import com.dralavo.davinci.editor.util.toCenteredCoordinate
import com.dralavo.davinci.entity.TextInfo
import com.flyco.tablayout.SlidingTabLayout
import command.CommandManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog

class TextMainFragment : DeBaseFragment(), TextColorFragment.OnTextColorListener,
    TextListFragment.TextSelectListener {

    companion object {
        @JvmStatic
        fun newInstance(): TextMainFragment = TextMainFragment()
    }

    interface TextActionListener {
    }

    /**
     * Text being edited; stays null until `updateTextState` or `addTextEffect` sets it, and every
     * edit callback does nothing while it is null.
     */
    private var textInfo: TextInfo? = null
    /**
     * Timeline track that holds `textInfo`; without it `updateTextEffect` returns early and
     * `onTextSelected` takes the add-new-track branch.
     */
    private var trackInfo: TrackInfo? = null
    private var adapter: TextFragmentAdapter? = null

    private val textViewModel by activityViewModels<TextViewModel>()
    private val cuteViewModel by activityViewModels<CuteViewModel>()
    /**
     * Both delegates use the same class and activity scope, so `editViewModel` and
     * `activityViewModel` resolve to one shared instance.
     */
    private val editViewModel by activityViewModels<EditActViewModel>()
    private val activityViewModel by activityViewModels<EditActViewModel>()

    /**
     * Runs only once a track is known, and passes the already-mutated `textInfo` together with the
     * track's effect wrapper to `modifyText` off the main thread.
     */
    private fun updateTextEffect(textInfo: TextInfo) {
        trackInfo ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            modifyText(trackInfo?.effectWrapper, textInfo)
        }
    }

    /**
     * Takes the wrapper's `textInfo` and looks up the secondary track whose `skyTrackName` equals
     * its `trackName`, then attaches the wrapper to that track.
     */
    private fun updateTextState(effectWrapper: EffectWrapper) {
        KLog.i("TextMainFragment", "updateTextState trackName ${effectWrapper.text}")
        textInfo = effectWrapper.textInfo
        textInfo?.let {
            // If no secondary track matches, `trackInfo` becomes null. If the wrapper has no
            // `textInfo`, `trackInfo` keeps its previous value.
            trackInfo = TimelineUpdateDispatcher.trackConfig?.getSecondaryTracks()?.firstOrNull { track ->
                track.skyTrackName == it.trackName
            }
            trackInfo?.effectWrapper = effectWrapper
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.de_fragment_text_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = TextFragmentAdapter(childFragmentManager, 1)
        val vp = requireView().findViewById<ViewPager>(R.id.viewPager);
        vp.adapter = adapter
        val tabLayout = requireView().findViewById<SlidingTabLayout>(R.id.tabLayout)
        tabLayout.setViewPager(vp)
        // The pager stays hidden and the spinner visible until the first `categoryResult` arrives.
        vp.visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        initListeners()
        loadFontCategories()
    }

    /**
     * Builds a text track from the effect directory and adds it at `startTime` via `TextAddCmd`.
     * `textInfo` is set only after the command runs. An exception is printed, and `trackInfo` may
     * then already hold the new track.
     */
    private fun addTextEffect(textInfo: TextInfo, effectDir: String, startTime: Float) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                trackInfo = TrackInfo.createTextTrack(effectDir)
                trackInfo?.apply {
                    trackDir = effectDir
                    CommandManager.execute(TextAddCmd(this, textInfo, startTime))
                }
                this@TextMainFragment.textInfo = textInfo
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 初始化数据监听与重试点击
     */
    private fun initListeners() {
        with (activityViewModel) {
            // A newly posted effect becomes the edited text and immediately opens the text input
            // with its current content.
            effectLiveData.observe(viewLifecycleOwner) {
                it?.let {
                    updateTextState(it)
                    textInfo?.apply {
                        openTextInput(this.content)
                    }
                }
            }
            // Only layer-2 effects whose name differs from the current `trackName` are
            // re-resolved; reselecting the same text leaves state untouched.
            selectedEffectLiveData.observe(viewLifecycleOwner) {
                it?.let { effect ->
                    if(effect.layerIndex == 2 && textInfo?.trackName != effect.text) {
                        updateTextState(effect)
                    }
                }
            }
        }
        with (cuteViewModel) {
            categoryResult.observe(viewLifecycleOwner) {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                // Success needs non-null data with a non-empty list. A null result or an empty
                // list hides the pager and shows the retry button instead.
                if(it?.data != null && it.data!!.list?.isNotEmpty() == true) {
                    requireView().findViewById<TextView>(R.id.retryBtn).visibility = View.GONE
                    requireView().findViewById<ViewPager>(R.id.viewPager).visibility = View.VISIBLE
                    adapter?.setCategories(cuteViewModel.getCategoryCells("Font", it))
                    requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).notifyDataSetChanged()
                } else {
                    requireView().findViewById<TextView>(R.id.retryBtn).visibility = View.VISIBLE
                    requireView().findViewById<ViewPager>(R.id.viewPager).visibility = View.GONE
                }
            }
        }
        requireView().findViewById<TextView>(R.id.retryBtn).setOnClickListener{
            loadFontCategories()
        }
    }

    override fun onTextConfirmed(content: String) {
        textInfo?.run {
            this.content = content
            updateTextEffect(this)
        }
    }

    override fun onTextColorChanged(color: Int) {
        textInfo?.run {
            fontColor = color
            updateTextEffect(this)
        }
    }

    override fun onBgColorChanged(color: Int) {
        textInfo?.run {
            backgroundColor = color
            updateTextEffect(this)
        }
    }

    override fun onTextSelected(
        item: MaterialItem,
        effectDir: String,
        systemFontDir: String,
        isFromEdit:Boolean
    ) {
        // With a layer-2 effect selected and a known track, the font is swapped on that track. In
        // this case `isFromEdit` being true does nothing at all.
        if(editViewModel.selectedEffectLiveData.value?.layerIndex == 2 && trackInfo != null) {
            if(!isFromEdit){
                lifecycleScope.launch(Dispatchers.IO) {
                    // Removes the old track from the session and posts its name to `textLiveData`
                    // before deleting it from the track config.
                    val trackName = trackInfo!!.skyTrackName
                    trackInfo!!.trackDir = effectDir
                    trackName?.let {
                        TimelineSession.removeTrackByName(it)
                        editViewModel.textLiveData.postValue(it)
                    }
                    // Without a track config the coroutine stops here, after the old track was
                    // already removed, and nothing is re-added.
                    val config = TimelineUpdateDispatcher.trackConfig ?: return@launch
                    config.deleteTrack(trackInfo!!)
                    textInfo?.run {
                        // Clears the sky names so `TextAddCmd` registers the existing `TrackInfo`
                        // under new names; the add runs 50 ms after the removal, at time 0.
                        trackInfo!!.skyTrackName = null
                        trackInfo!!.skyEffectName = null
                        trackInfo!!.skyClipName = null
                        val cmd = TextAddCmd(trackInfo!!, this, 0f, true)
                        delay(50)
                        CommandManager.execute(cmd)
                    }
                }
            }
        } else {
            // From edit, the start offset comes from the track's start keyframe `translateX` plus
            // 8 dp, mapped against the video width by `toCenteredCoordinate`. With no keyframe,
            // the 8 dp alone is mapped. Otherwise the offset is 0.
            val initialOffset = if(isFromEdit) {
                val keyframe = trackInfo?.effectWrapper?.startKeyframe
                val size = TimelineSession.getVideoSize()
                keyframe?.let {
                    toCenteredCoordinate(size.width, it.translateX + DisplayUtils.dipToPixels(8f))
                }?:toCenteredCoordinate(size.width, DisplayUtils.dipToPixels(8f).toFloat())
            } else {
                0f
            }
            // New text starts with content "Text" and font `en.ttf` from the given system font
            // directory.
            TextInfo().apply {
                content = "Text"
                this.systemFontDir = systemFontDir
                systemFontNames = "en.ttf"
            }.apply {
                addTextEffect(this, effectDir, initialOffset)
            }
        }
    }

    /**
     * 加载字体分类
     */
    private fun loadFontCategories() {
        cuteViewModel.loadCategory()
    }

    /**
     * Loading state is forwarded under the "Font" category name, matching the one used in
     * `getCategoryCells`.
     */
    override fun setLoading(loading: Boolean) {
        cuteViewModel.updateLoadingState(loading, "Font")
    }

    /**
     * Request code 4712 must match the check in `onActivityResult`.
     */
    fun openTextInput(content: String?) {
        DeTextInputActivity.start(
            this,
            content,
            -1,
            4712
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with non-null content is applied; the content is trimmed and written
        // into `textInfo` before `updateTextEffect` pushes it.
        if (requestCode == 4712 && resultCode == Activity.RESULT_OK) {
            DeTextInputActivity.getInputContent(data)?.trim()?.apply {
                textInfo?.run {
                    this.content = this@apply
                    updateTextEffect(this)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
    }
}
