/*
 * Shows local resource folders in a vertical list and lets the user pick one. Setup reads a
 * ResourceConfig from the arguments that newInstance builds, and stops early if the config is
 * missing. Otherwise it builds the RecyclerView, wires the click handler and observes
 * ResourceSelectorViewModel. Folder lists and the current selection flow from the ViewModel into
 * ResourceFolderAdapter. A click writes the chosen folder back to the ViewModel and fires its
 * refresh trigger, so every screen sharing that ViewModel can reload. The ViewModel must be
 * assigned in onViewCreated before bindListeners runs.
 */
package com.yy.bimodule.resourceselector.resource

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ai.widget.ToastUtil2
import com.yy.bimodule.resourceselector.R
import com.yy.bimodule.resourceselector.resource.adapter.OnResourceItemClickListener
import com.yy.bimodule.resourceselector.resource.adapter.ResourceFolderAdapter
import com.yy.bimodule.resourceselector.resource.loader.LocalResourceFolder

class ResourceFolderFragment : Fragment() {

    /**
     * 初始化参数, Config配置项
     */
    private var config: ResourceConfig? = null
    private lateinit var folderAdapter: ResourceFolderAdapter
    /**
     * Assigned in onViewCreated and scoped to the parent fragment or host activity, so the
     * selection is shared with other screens in that scope.
     */
    lateinit var resourceViewModel: ResourceSelectorViewModel

    companion object {
        @JvmStatic
        fun newInstance(config: ResourceConfig, requestCode: Int): ResourceFolderFragment {
            val fragment = ResourceFolderFragment()
            val args = Bundle()
            args.putSerializable("config", config)
            args.putInt("request_code", requestCode)
            fragment.arguments = args
            return fragment
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.brs_fragment_folder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Prefers the parent fragment's scope, so the folder list and the screen it feeds share
        // one ViewModel instance.
        if (parentFragment != null) {
            resourceViewModel=  ViewModelProviders.of(requireParentFragment()).get(ResourceSelectorViewModel::class.java)
        }else{
            activity?.let {
                resourceViewModel = ViewModelProviders.of(it).get(ResourceSelectorViewModel::class.java)
            }
        }
        config = if (arguments != null) {
            (arguments?.getSerializable("config") as? ResourceConfig)
        } else {
            null
        }
        // Without a config, the list, listeners and views are never set up; only a toast is shown.
        if (config == null) {
            ToastUtil2.showText("ResourceConfig ${getString(R.string.rs_select_param_error)}",Toast.LENGTH_SHORT)
            return
        }
        val requestCode = arguments?.getInt("request_code")
        setupRecyclerView()
        bindListeners()
        initViews()
    }

    private fun setupRecyclerView() {
        folderAdapter = ResourceFolderAdapter(activity)
        requireView().findViewById<RecyclerView>(R.id.folderRecyclerView).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        val itemDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        val divider = ContextCompat.getDrawable(requireActivity(), R.drawable.mp_folder_item_divider)
        divider?.let {
            // Gives the divider a screen-wide, one-pixel-high bound; if the drawable fails to
            // load, the decoration keeps its default divider.
            it.setBounds(0, 0, resources.displayMetrics.widthPixels, 1)
            itemDecoration.setDrawable(it)
        }
        requireView().findViewById<RecyclerView>(R.id.folderRecyclerView).addItemDecoration(itemDecoration)
        requireView().findViewById<RecyclerView>(R.id.folderRecyclerView).adapter = folderAdapter
    }

    private fun bindListeners() {
        folderAdapter.setOnItemClickListener(object : OnResourceItemClickListener {
            override fun onItemClick(view: View, position: Int, depends: SparseArray<String>?) {
                // Ignores positions outside the adapter's range, such as -1, which would otherwise
                // make getItem fail.
                if (position < 0 || position >= folderAdapter.itemCount) {
                    return
                }

                val folder = folderAdapter.getItem(position)
                // Highlights the folder immediately, then stores it in the ViewModel before
                // triggering refresh, so refresh observers read the new currentFolder.
                folderAdapter.setSelectedFolder(folder)
                resourceViewModel.setSelectedFolder(folder)
                resourceViewModel.triggerRefresh()
            }
        })
        // Observing starts after the adapter exists; LiveData replays any current value, so
        // folders loaded earlier still appear.
        resourceViewModel.folders.observe(this, Observer {
            onFoldersChanged(it)
        })
        resourceViewModel.selectedFolder.observe(this, Observer {
            onFolderSelected(it)
        })
    }

    private fun onFolderSelected(folder: LocalResourceFolder?) {
        if (folder == null) {
            return
        }
        folderAdapter.setSelectedFolder(folder)
    }

    private fun onFoldersChanged(folders: List<LocalResourceFolder>?) {
        if (folders == null) return
        folderAdapter.setFolders(folders, resourceViewModel.currentFolder)
        // indexOf gives -1 when currentFolder is null or not in the list; the clamp turns that
        // into a scroll to the top.
        folders.indexOf(resourceViewModel.currentFolder).let {
            requireView().findViewById<RecyclerView>(R.id.folderRecyclerView).scrollToPosition(if (it > 0) it else 0)
        }
    }

    protected fun initViews() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Removes the fragment only while it is added. commitAllowingStateLoss lets the removal run
     * after state is saved, and any exception is swallowed.
     */
    protected fun dismiss() {
        if (isAdded) {
            try {
                val ft = fragmentManager?.beginTransaction()
                ft?.remove(this)?.commitAllowingStateLoss()
            } catch (e: Exception) {
            }
        }
    }

}
