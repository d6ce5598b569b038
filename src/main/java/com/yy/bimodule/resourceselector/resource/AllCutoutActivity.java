/*
 * Lists the PNG and JPG files of a cache directory, named in the launch intent, as a four-column
 * grid and returns the tapped image as the activity result. launch starts it for a result from an
 * Activity or a Fragment. onCreate binds the views, and init sets up the grid and starts loading.
 * loadImages runs on TaskExecutor: it filters the files, sorts them newest first, wraps each in a
 * LocalResource and hands the list to updateList on the UI thread. A tap in the grid ends the
 * activity through finishWithResource.
 */
package com.yy.bimodule.resourceselector.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dralavo.commonutil.util.DisplayUtils;
import com.fenlatra.util.executor.TaskExecutor;
import com.yy.bimodule.resourceselector.R;
import com.yy.bimodule.resourceselector.resource.adapter.ResourceAdapter;
import com.yy.bimodule.resourceselector.resource.adapter.OnResourceItemClickListener;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;
import com.yy.bimodule.resourceselector.resource.widget.GridItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class AllCutoutActivity extends AppCompatActivity {

  /**
   * An object that is neither an Activity nor a Fragment throws, and a Fragment with no context
   * silently starts nothing.
   */
  public static void launch(Object activityOrFragment, String cacheDir, int requestCode) {
    Intent intent = new Intent();
    intent.putExtra("extra_cache_image_dir", cacheDir);
    if (activityOrFragment instanceof Activity) {
      Activity activity = (Activity) activityOrFragment;
      intent.setClass(activity, AllCutoutActivity.class);
      activity.startActivityForResult(intent, requestCode);
    } else if (activityOrFragment instanceof Fragment) {
      Fragment fragment = (Fragment) activityOrFragment;
      Context context = fragment.getContext();
      if (context != null) {
        intent.setClass(context, AllCutoutActivity.class);
        fragment.startActivityForResult(intent, requestCode);
      }
    } else {
      throw new RuntimeException("should be activity or fragment.");
    }
  }

  public RecyclerView recyclerView;
  public View emptyView;
  public View progressBar;
  public ResourceAdapter adapter;

  public File imageDir;
  /**
   * Non-null while a load is pending. It is cleared only after a successful load is posted, so
   * after the missing-directory, empty-directory or no-image paths, later startLoading calls
   * return at once.
   */
  public Runnable loadTask;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.brs_activity_all_cutout);
    recyclerView = findViewById(R.id.recyclerView);
    emptyView = findViewById(R.id.emptyView);
    progressBar = findViewById(R.id.progressBar);

    findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);

    init();
  }

  private void onBackClicked(View btn) {
    onBackPressed();
  }

  public final void init() {
    String cacheDir = getIntent().getStringExtra("extra_cache_image_dir");
    // Without the extra, no adapter or layout manager is set, and only the empty view shows.
    if (cacheDir == null) {
      emptyView.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.GONE);
      return;
    }
    // The trailing 4 matches the four spans of the staggered layout manager set below.
    adapter = new ResourceAdapter(this, null, null, false, false, null, 4);
    recyclerView.setAdapter(adapter);
    GridItemDecoration itemDecoration = new GridItemDecoration(DisplayUtils.dipToPixels(2.0F), 0);
    itemDecoration.setHorizontalEdgeEnabled(false);
    itemDecoration.setVerticalEdgeEnabled(false);
    recyclerView.addItemDecoration(itemDecoration);
    StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    imageDir = new File(cacheDir);
    // A directory that does not exist starts no load here, so the list stays as the layout first
    // shows it.
    if (imageDir.exists()) {
      startLoading();
    }
  }

  /**
   * Being synchronized, together with the loadTask check, keeps two concurrent calls from queueing
   * two loads.
   */
  public final synchronized void startLoading() {
    if (loadTask != null) {
      return;
    }
    loadTask = this::loadImages;
    progressBar.setVisibility(View.VISIBLE);
    TaskExecutor.execute(loadTask);
  }

  /**
   * Runs on the executor thread, so every view change goes through runOnUiThread.
   */
  private void loadImages() {
    if (imageDir == null || !imageDir.exists()) {
      runOnUiThread(this::showMissingDir);
      return;
    }
    File[] fileArray = imageDir.listFiles();
    if (fileArray == null || fileArray.length <= 0) {
      runOnUiThread(this::showEmptyDir);
      return;
    }
    ArrayList<File> files = new ArrayList<>(fileArray.length);
    for (File file : fileArray) {
      // Skips null entries, directories and zero-length files, so empty files are never listed.
      if (file == null || !file.isFile() || file.length() <= 0) {
        continue;
      }
      // Locale.US keeps lowercasing independent of the device locale. The suffix test has no dot,
      // so "photo.JPG" matches while "photo.jpeg" does not.
      String name = file.getName().toLowerCase(Locale.US);
      if (name.endsWith("png") || name.endsWith("jpg")) {
        files.add(file);
      }
    }

    int size = files.size();
    if (size <= 0) {
      runOnUiThread(this::showNoImages);
      return;
    }

    Collections.sort(files, (o1, o2) -> compareByLastModified(o1, o2));

    ArrayList<LocalResource> resources = new ArrayList<>(size);
    for (File file : files) {
      LocalResource resource = LocalResource.createImageTypeLocalResource(file);
      resources.add(resource);
    }
    runOnUiThread(() -> showResources(resources));
    loadTask = null;
  }

  private void showEmptyDir() {
    updateList(null);
  }

  private void showNoImages() {
    updateList(null);
  }

  private void showMissingDir() {
    updateList(null);
  }

  private void showResources(ArrayList<LocalResource> resources) {
    updateList(resources);
  }

  /**
   * Must run on the UI thread, and only after init has created the adapter. Null or empty input
   * shows the empty view and clears the adapter; otherwise the data is set and the click listener
   * is installed.
   */
  public final void updateList(@Nullable ArrayList<LocalResource> resources) {
    progressBar.setVisibility(View.GONE);
    if (resources == null || resources.size() <= 0) {
      emptyView.setVisibility(View.VISIBLE);
      adapter.setResources(null);
      return;
    }
    adapter.setResources(resources);
    adapter.setOnItemClickListener(new OnResourceItemClickListener() {
      @Override
      public void onItemClick(View view, int position, SparseArray<String> extras) {
        // Ignores positions outside the adapter's current range.
        if (position < 0 || position >= adapter.getItemCount()) {
          return;
        }
        LocalResource resource = adapter.getItem(position);
        finishWithResource(resource);
      }
    });
  }

  /**
   * Wraps the single resource in a list stored under "select_result" and finishes with RESULT_OK.
   */
  public final void finishWithResource(LocalResource resource) {
    ArrayList<LocalResource> selected = new ArrayList<>();
    selected.add(resource);
    Intent data = new Intent();
    data.putExtra("select_result", selected);
    setResult(Activity.RESULT_OK, data);
    finish();
  }

  // Newest first.
  public static int compareByLastModified(File f1Item, File f2Item) {
    // The arguments are swapped in Long.compare to sort in descending order: if f1 was modified at
    // 100 and f2 at 200, compare(200, 100) returns 1, so f1 sorts after f2.
    return Long.compare(f2Item.lastModified(), f1Item.lastModified());
  }
}
