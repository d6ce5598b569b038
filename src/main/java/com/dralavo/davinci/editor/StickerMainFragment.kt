/*
 * Shows a tabbed pager of sticker categories, plus a local-image entry that turns a picked file
 * into a sticker. When the view is created it builds the adapter, hides the pager behind a
 * progress bar, observes the shared category result and then asks for the categories. A non-empty
 * list shows the pager and fills the tabs; anything else shows a retry button that loads again. A
 * picked local image is reported to the listener and then, on the IO dispatcher, parsed into track
 * info under the editor's sticker directory. That track info is added as a sticker only when its
 * effect path is non-empty.
 */
package com.dralavo.davinci.editor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.adapter.StickerFragmentAdapter
import com.dralavo.davinci.editor.module.CuteViewModel
import com.dralavo.davinci.editor.module.StickerViewModel
import com.dralavo.davinci.editor.util.StickerConfigParser
import kotlinx.android.synthetic.main.de_fragment_sticker_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import kotlin.jvm.JvmStatic

class StickerMainFragment : DeBaseFragment(), StickerListFragment.Listener {

    interface OnStickerPathListener {
        fun onPathPicked(path: String?)
    }

    /**
     * Set by the host rather than in onAttach, and cleared in onDetach so a detached fragment no
     * longer reports picked paths.
     */
    var listener: OnStickerPathListener? = null

    private var pagerAdapter: StickerFragmentAdapter? = null

    /**
     * All three view models are activity-scoped, so their state is shared with other fragments of
     * the same activity.
     */
    private val stickerViewModel: StickerViewModel by activityViewModels()

    private val cuteViewModel: CuteViewModel by activityViewModels()

    private val editActViewModel: EditActViewModel by activityViewModels()

    /**
     * The loading flag is not shown here; it goes to the shared CuteViewModel under the "Sticker"
     * key.
     */
    override fun setLoading(loading: Boolean) {
        cuteViewModel.updateLoadingState(loading, "Sticker")
    }

    override fun onLocalEntryClick() {
        openImagePicker()
    }

    companion object {

        @JvmStatic
        fun newInstance(): StickerMainFragment {
            val fragment = StickerMainFragment()
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.de_fragment_sticker_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pagerAdapter = StickerFragmentAdapter(childFragmentManager, 1)
        viewPager.adapter = pagerAdapter
        // The tab strip reads pages from the pager, so it is bound only after the adapter is set.
        tabLayout.setViewPager(viewPager)

        viewPager.visibility = View.GONE
        progressBar.visibility = View.VISIBLE

        // The observer is registered before the first load request.
        initListeners()
        loadCategories()
    }

    private fun loadCategories() {
        cuteViewModel.loadCategory()
    }

    private fun initListeners() {
        // 全局分类列表变化 -> 刷新 adapter
        cuteViewModel.categoryResult.observe(viewLifecycleOwner) { rsp ->
            progressBar.visibility = View.GONE
            // A null response, null data, null list or empty list all take the retry branch.
            if (rsp?.data != null && rsp.data!!.list?.isNotEmpty() == true) {
                retryBtn.visibility = View.GONE
                viewPager.visibility = View.VISIBLE
                pagerAdapter?.setCategories(cuteViewModel.getCategoryCells(
                    "Sticker", rsp))
                tabLayout.notifyDataSetChanged()
            } else {
                retryBtn.visibility = View.VISIBLE
                viewPager.visibility = View.GONE
            }
        }
        retryBtn.setOnClickListener { loadCategories() }
    }

    /**
     * Clears the selection in every page the adapter holds; does nothing when the adapter has not
     * been created yet.
     */
    fun refreshAllFragments() {
        for (item in pagerAdapter?.fragments ?: emptyList()) {
            item.clearSelect()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) { //使用本地图片作为贴图
        super.onActivityResult(requestCode, resultCode, data)

        // Handles only results whose request code matches the one openImagePicker passes to the
        // picker.
        if (requestCode == 387) {
            val callback = EditorServices.getImagePicker() ?: return
            val result = callback.parseResultText(requestCode, resultCode, data)

            result?.let { filePath ->
                listener?.onPathPicked(filePath)
                // Parsing and file access run off the main thread, while the listener above is
                // called synchronously.
                lifecycleScope.launch(Dispatchers.IO) {
                    // The shared parser's root directory must be set before each build.
                    configParser.setRootDir(editActViewModel.stickerDir)
                    configParser.buildTrackInfo("time=${System.currentTimeMillis()}", File(filePath))
                        ?.takeIf { it.effectPath.isNullOrEmpty().not() }
                        ?.let { trackInfo ->
                            editActViewModel.addSticker(null, trackInfo, false)
                        }
                }
            }
        }
    }

    /**
     * One parser instance is reused for every pick.
     */
    private val configParser = StickerConfigParser()

    private fun openImagePicker() {
        // Without a registered picker service, the local entry click does nothing.
        val callback = EditorServices.getImagePicker() ?: return
        callback.onEditorResult(
            this, 3, false, 0, false, android.util.Size(300, 300),
            listOf(false), 387)
    }
}
