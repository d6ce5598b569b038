package com.yy.bimodule.resourceselector.resource;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yy.bimodule.resourceselector.resource.adapter.ResourceAdapter;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;
import com.yy.bimodule.resourceselector.resource.loader.LocalResourceFolder;
import com.yy.bimodule.resourceselector.resource.loader.LocalResourceLoader;

import java.util.List;

/**
 * The local album tab: loads the MediaStore folders, shares them with the folder chooser through
 * the parent's ResourceSelectorViewModel and shows the selected folder as a grid.
 */
public class ResourceSelectorFragment extends Fragment implements FragmentExHolder {

    private ResourceConfig config;
    private ResourceSelectorViewModel viewModel;
    private ResourceAdapter adapter;
    private LocalResourceLoader loader;

    public static Fragment newInstance(ResourceConfig config, int requestCode) {
        Bundle args = new Bundle();
        args.putSerializable("config", config);
        args.putInt("request_code", requestCode);
        ResourceSelectorFragment fragment = new ResourceSelectorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new RecyclerView(inflater.getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        config = (ResourceConfig) requireArguments().getSerializable("config");
        viewModel = ViewModelProviders.of(getParentFragment() != null ? requireParentFragment() : this)
                .get(ResourceSelectorViewModel.class);
        RecyclerView recyclerView = (RecyclerView) view;
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), config.getColumnCount()));
        adapter = new ResourceAdapter(requireContext(), null, config.getSelectableFilters(), false, false, null, 0);
        adapter.setOnItemClickListener(this::onItemClick);
        recyclerView.setAdapter(adapter);
        viewModel.getSelectedFolder().observe(getViewLifecycleOwner(), this::showFolder);
        int mediaTypes = config.getSourceType() == 0 ? 1 : config.getSourceType();
        loader = new LocalResourceLoader(requireContext(), LoaderManager.getInstance(this), mediaTypes, config.getDisplayFilters());
        loader.startLoading(this::onFoldersLoaded);
    }

    private void onFoldersLoaded(List<LocalResourceFolder> folders) {
        if (!isAdded() || folders.isEmpty()) {
            return;
        }
        viewModel.setFolders(folders);
        LocalResourceFolder current = viewModel.getCurrentFolder();
        int index = current == null ? -1 : folders.indexOf(current);
        viewModel.setSelectedFolder(folders.get(Math.max(index, 0)));
    }

    private void showFolder(LocalResourceFolder folder) {
        if (folder != null) {
            adapter.setResources(folder.getResources());
        }
    }

    private void onItemClick(View view, int position, SparseArray<String> loadErrors) {
        LocalResource res = adapter.getItem(position);
        if (res != null && getParentFragment() instanceof FragmentCallback) {
            ((FragmentCallback) getParentFragment()).onItemSelectorClick(res, position, "");
        }
    }

    @Override
    public void resNoExitForMove(int pos) {
        adapter.remove(pos);
    }

    @Override
    public LocalResource getCameraResItem() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRestart() {
        if (loader != null) {
            loader.reload();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loader != null) {
            loader.release();
        }
    }
}
