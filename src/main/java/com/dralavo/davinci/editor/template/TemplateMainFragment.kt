/*
 * Shows template categories as tabs over a view pager and pre-selects the tab that matches the
 * current material's type. When the view is created it hides the pager, shows loading, registers
 * the category observer and triggers the load. The observer then fills the adapter or shows a
 * retry button. Child pages report ready materials through onMaterialReady, which this fragment
 * passes to a listener resolved at attach time.
 */
package com.dralavo.davinci.editor.template

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.DeBaseFragment
import com.dralavo.davinci.editor.EditActViewModel
import com.dralavo.davinci.editor.module.CuteViewModel
import com.dralavo.davinci.editor.pojo.CategoryCell
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.template.adapter.TemplateFragmentAdapter
import java.io.File
import kotlinx.android.synthetic.main.de_fragment_template_main.*
import app.ui.showLoading
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo
import tv.athena.util.toast.ToastUtil

class TemplateMainFragment : DeBaseFragment(), TemplateListFragment.TemplateActionListener {

    companion object {

        @JvmStatic
        fun newInstance() = TemplateMainFragment()
    }

    interface TemplateMainFragmentListener {

        fun onTemplateSelected(material: MaterialItem, userMat: File?)
    }

    /**
     * Assigned in onAttach and cleared in onDetach, so calls made while detached go nowhere.
     */
    private var listener: TemplateMainFragmentListener? = null
    /**
     * Both view models are scoped to the activity and shared with other fragments of the same
     * activity.
     */
    val cuteViewModel by activityViewModels<CuteViewModel>()

    val editViewModel by activityViewModels<EditActViewModel>()

    private var adapter: TemplateFragmentAdapter? = null

    /**
     * Turns on select mode, then asks the page at the current pager position to execute its
     * template, but only when that index exists in the adapter's fragments.
     */
    fun refreshCurrentTab() {
        adapter?.let { adapter ->
            adapter.selectMode = true
            adapter.fragments.let { frags ->
                if (frags.size > viewPager.currentItem) {
                    frags[viewPager.currentItem].executeTemplate()
                }
            }
        }
    }

    override fun onMaterialReady(item: MaterialItem, userMat: File?) {
        listener?.onTemplateSelected(item, userMat)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment takes precedence over the host context. If neither implements the
        // interface, attach fails with a RuntimeException.
        listener = if (parentFragment is TemplateMainFragmentListener) {
            parentFragment as TemplateMainFragmentListener
        } else if (context is TemplateMainFragmentListener) {
            context
        } else {
            throw RuntimeException("$parentFragment or $context must implementation ${TemplateMainFragmentListener::class.java.name}")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.de_fragment_template_main, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses the child fragment manager, so the page fragments are nested under this fragment.
        adapter = TemplateFragmentAdapter(childFragmentManager, 1)
        viewPager.adapter = adapter
        tabLayout.setViewPager(viewPager)
        // The pager stays hidden until the category observer receives a result.
        viewPager.visibility = View.GONE
        progressBar.visibility = View.VISIBLE

        bindListeners()
        showLoading()
        loadData()
    }

    private fun loadData() {
        cuteViewModel.loadCategory()
    }

    /**
     * Returns the first category whose non-empty type is a case-sensitive substring of the
     * material's type. For a material type "TemplateFace" and categories ["Face", "Template"], it
     * returns 0. It returns -1 when there is no material, no type or no match.
     */
    private fun findTemplateIndex(data: List<CategoryCell>): Int {
        val type: String? = editViewModel.getMaterialValue()?.type
        var index = -1
        if (type != null) {
            index = data.indexOfFirst {
                !TextUtils.isEmpty(it.type) && type.contains(it.type!!, ignoreCase = false)
            }
        }
        if (index >= 0) {
            return index
        }
        return -1
    }

    /**
     * 绑定事件
     */
    private fun bindListeners() {
        cuteViewModel.categoryResult.observe(viewLifecycleOwner, Observer { rsp ->
            val data: List<CategoryCell>? = cuteViewModel.getCategoryCells("Template", rsp)
            progressBar.visibility = View.GONE
            // A null or empty result shows the retry button in place of the pager.
            if (!data.isNullOrEmpty()) {
                retryBtn.visibility = View.GONE
                viewPager.visibility = View.VISIBLE
                val index = findTemplateIndex(data)
                // Set before setCategories, so the adapter already knows the selection, possibly
                // -1, when the pages are created.
                adapter?.selectedPosition = index
                adapter?.setCategories(data)
                tabLayout.notifyDataSetChanged()
                selectTab(index)
            } else {
                retryBtn.visibility = View.VISIBLE
                viewPager.visibility = View.GONE
            }
        })
        retryBtn.setOnClickListener {
            // When offline, retry only shows a toast and does not reload.
            if (!NetworkUtils.isConnected(RuntimeInfo.sAppContext)) {
                ToastUtil.showToast("No network")
                return@setOnClickListener
            }
            loadData()
        }
    }

    /**
     * Only positive positions move the pager. Both -1 (no match) and 0 leave it on its current
     * item.
     */
    private fun selectTab(position: Int) {
        if (position > 0) {
            viewPager.currentItem = position
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Forwards the lock visibility to the view model as the loading state under the "Template"
     * key.
     */
    override fun setLockVisible(isVisible: Boolean) {
        cuteViewModel.updateLoadingState(isVisible, "Template")
    }
}
