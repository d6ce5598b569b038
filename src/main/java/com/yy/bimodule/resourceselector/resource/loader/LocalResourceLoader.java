/*
 * Queries the device media store for images and/or videos through two cursor loaders, groups each
 * result into folders on a background executor, and merges them into one folder list handed to a
 * caller on the main thread. The mediaTypes bitmask decides which loaders run. Each kind's
 * callbacks clear their own folder list and loaded flag when a cursor arrives, rebuild both off
 * the main thread, then set the flag. The build that finds every enabled kind loaded calls
 * mergeFolders and posts resultFolders to the ResultCallback. startLoading begins the cycle,
 * reload restarts it with fresh queries, and release cancels queued builds and destroys the
 * loaders.
 */
package com.yy.bimodule.resourceselector.resource.loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.StaleDataException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.fenlatra.util.executor.TaskExecutor;
import com.yy.bimodule.resourceselector.R;
import com.yy.bimodule.resourceselector.resource.filter.DisplayFilter;

import compat.VersionCheck;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.athena.klog.api.KLog;

public class LocalResourceLoader {
  /**
   * Columns are later found by name through getColumnIndex, so their order here does not matter.
   * The image set omits DISPLAY_NAME and DURATION, and the image build reads neither.
   */
  public static final String[] IMAGE_PROJECTION = {
    MediaStore.Files.FileColumns._ID,
    MediaStore.MediaColumns.DATA,
    MediaStore.MediaColumns.DATE_MODIFIED,
    MediaStore.MediaColumns.SIZE,
    MediaStore.MediaColumns.MIME_TYPE,
    MediaStore.MediaColumns.BUCKET_DISPLAY_NAME
  };

  public static final String[] VIDEO_PROJECTION = {
    MediaStore.Files.FileColumns._ID,
    MediaStore.MediaColumns.DATA,
    MediaStore.MediaColumns.DISPLAY_NAME,
    MediaStore.MediaColumns.DATE_MODIFIED,
    MediaStore.MediaColumns.SIZE,
    MediaStore.MediaColumns.MIME_TYPE,
    MediaStore.MediaColumns.DURATION,
    MediaStore.MediaColumns.BUCKET_DISPLAY_NAME
  };

  /**
   * Each flag is cleared when its cursor arrives or its loader resets, and set true once that
   * kind's folders are rebuilt. The two flags are read together under the outer instance's lock.
   */
  public boolean imageLoaded;
  public boolean videoLoaded;

  public Handler mainHandler;
  public LoaderManager loaderManager;
  public ImageLoaderCallbacks imageCallbacks;
  public VideoLoaderCallbacks videoCallbacks;
  /**
   * Copy-on-write lists, because the builds fill them on executor threads while the main thread
   * iterates resultFolders inside the callback.
   */
  public List<LocalResourceFolder> imageFolders;
  public List<LocalResourceFolder> videoFolders;
  public List<LocalResourceFolder> resultFolders;
  public Context context;
  // bit 1: images, bit 2: videos
  public int mediaTypes = 1;

  public ArrayList<DisplayFilter> filters;

  /**
   * Kept so release can take a still-queued build off the executor.
   */
  public Runnable imageRunnable = null;
  public Runnable videoRunnable = null;

  /**
   * Only wires up state; no query runs until startLoading.
   */
  public LocalResourceLoader(
          Context context,
          @NonNull LoaderManager loaderManager,
          int mediaTypes,
          ArrayList<DisplayFilter> filters) {
    imageFolders = new CopyOnWriteArrayList<>();
    videoFolders = new CopyOnWriteArrayList<>();
    resultFolders = new CopyOnWriteArrayList<>();
    imageCallbacks = new ImageLoaderCallbacks();
    videoCallbacks = new VideoLoaderCallbacks();
    mainHandler = new Handler(Looper.getMainLooper());
    this.context = context;
    this.loaderManager = loaderManager;
    this.mediaTypes = mediaTypes;
    this.filters = filters;
  }

  /**
   * 是否已就绪
   */
  public final boolean isLoadComplete() {
    // Only the exact values 1, 2 and 3 are recognized; any other mediaTypes value returns false,
    // so no merge or callback happens for it. With 3, both builds must have finished.
    if (mediaTypes == 1) {
      return imageLoaded;
    }
    if (mediaTypes == 2) {
      return videoLoaded;
    }
    if (mediaTypes == 3) {
      if (imageLoaded && videoLoaded) return true;
      else return false;
    }
    return false;
  }

  /** 启动本地资源读取 */
  public void startLoading(ResultCallback callback) {
    // Loader id 1 is images and 2 is videos. Per LoaderManager, initLoader reuses an existing
    // loader with that id and redelivers its last cursor instead of querying again.
    if (isImageEnabled()) {
      imageCallbacks.setCallback(callback);
      loaderManager.initLoader(
              1, null, imageCallbacks);
    }
    if (isVideoEnabled()) {
      videoCallbacks.setCallback(callback);
      loaderManager.initLoader(
              2, null, videoCallbacks);
    }
  }

  public class ImageLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    public ResultCallback callback;


    /**
     * The last cursor fully walked by a build, kept so onLoaderReset can close it.
     */
    public Cursor cursor;

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      // Selects rows of the image media type from the external Files table, newest modification
      // first.
      CursorLoader cursorLoader = new CursorLoader(
              context,
              MediaStore.Files.getContentUri("external"),
              IMAGE_PROJECTION,
              MediaStore.Files.FileColumns.MEDIA_TYPE + "=?",
              new String[] {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)},
              MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
      return cursorLoader;
    }

    @Override
    public void onLoadFinished(@NonNull final Loader<Cursor> loader, final Cursor data) {
      // Cleared before the build is queued, so a video build finishing meanwhile sees images as
      // not loaded and does not merge a stale image list.
      imageFolders.clear();
      imageLoaded = false;
      imageRunnable =
              new Runnable() {
                @Override
                public void run() {
                  try {
                    buildFolders(loader, data);
                  } catch (StaleDataException e) {
                    // The loader closed this cursor for a newer one, whose build reports.
                  }
                }
              };
      TaskExecutor.execute(imageRunnable);
    }

    @SuppressLint("Range")
    public final synchronized void buildFolders(@NonNull Loader<Cursor> loader, Cursor data) {
      List<LocalResourceFolder> folders = new ArrayList<>();
      List<LocalResource> images = new ArrayList<>();
      if (data != null) {
        // Rows arrive newest first (DATE_MODIFIED DESC), and appending keeps that order inside
        // every folder and the all-media folder. The loop also stops if the cursor is closed
        // meanwhile, and then nothing is reported.
        while (!data.isClosed() && data.moveToNext()) {
          long id = data.getLong(data.getColumnIndex(MediaStore.Files.FileColumns._ID));
          String path =
                  Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                          ? data.getString(data.getColumnIndex(MediaStore.Images.Media.DATA))
                          : MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                          .buildUpon()
                          .appendPath("" + id)
                          .build()
                          .toString();
          long modifyTime =
                  data.getLong(
                          data.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
          long size = data.getLong(data.getColumnIndex(MediaStore.Images.Media.SIZE));
          String mimeType = data.getString(data.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
          String bucketName =
                  data.getString(
                          data.getColumnIndex(
                                  MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

          LocalResourceFolder folder;
          // When VersionCheck.usesFilePath is true, rows whose file no longer exists are dropped
          // and the folder comes from the parent directory. Otherwise the folder is the media
          // store bucket name with an empty path.
          if (VersionCheck.usesFilePath()) {
            File file = new File(path);
            if (!file.exists()) {
              continue;
            }
            File parentFile = file.getParentFile();

            folder = new LocalResourceFolder();
            folder.setName(parentFile != null ? parentFile.getName() : "");
            folder.setPath(parentFile != null ? parentFile.getAbsolutePath() : null);
          } else {
            folder = new LocalResourceFolder();
            folder.setName(bucketName);
            folder.setPath("");
          }

          // Type 1 marks an image; images carry a duration of 0.
          LocalResource image =
                  new LocalResource(1, path, size, modifyTime, 0L, mimeType);
          // An image is kept only if every filter matches; the first rejecting filter ends the
          // check. A null or empty filter list keeps everything.
          if (filters != null && filters.size() > 0) {
            boolean accepter = true;
            for (DisplayFilter filter : filters) {
              if (!filter.matches(image)) {
                accepter = false;
                break;
              }
            }
            if (!accepter) {
              continue;
            }
          }

          // contains and indexOf go through LocalResourceFolder.equals, so rows whose freshly made
          // folder objects compare equal share the first object's resource list.
          if (!folders.contains(folder)) {
            ArrayList<LocalResource> resources = new ArrayList<>();
            resources.add(image);
            folder.resources = resources;
            folders.add(folder);
          } else {
            folders.get(folders.indexOf(folder)).resources.add(image);
          }
          images.add(image);
        }
        if (data.isClosed()) {
          // A newer cursor replaced this one mid-walk: its build reports, not this partial one.
          return;
        }
        // Rewinds the cursor so a later pass over the same cursor, such as one redelivered by
        // initLoader, starts again from the first row.
        data.moveToPosition(-1);
      }

      // The all-media folder holds every accepted image and is put at index 0, ahead of the
      // per-folder entries. With a null cursor it is the only entry, and it is empty.
      LocalResourceFolder allImagesFolder = new LocalResourceFolder();
      allImagesFolder.setName(context.getString(R.string.rs_folder_all_media));
      allImagesFolder.setPath("com.media.all");
      allImagesFolder.addResources(images);


      imageFolders.clear();
      imageFolders.add(0,allImagesFolder);
      imageFolders.addAll(folders);
      boolean complete;
      // The flag is set and the completion check made under the outer lock, so image and video
      // builds on different threads cannot both see the other as unfinished and skip the merge.
      synchronized (LocalResourceLoader.this) {
        imageLoaded = true;
        complete = isLoadComplete();
      }
      cursor = data;
      if (complete) {
        mergeFolders();
        if (callback != null) {
          // The listener receives the shared resultFolders list itself, on the main looper.
          mainHandler.post(
                  new Runnable() {
                    @Override
                    public void run() {
                      callback.onFoldersLoaded(resultFolders);
                    }
                  });
        }
      }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
      // Closes the last cursor this build finished with.
      imageLoaded = false;
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }

    public void setCallback(ResultCallback callback) {
      this.callback = callback;
    }
  }

  public class VideoLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    public ResultCallback callback;

    public Cursor cursor;

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      // Same query as the image loader, but for the video media type and with the video columns.
      CursorLoader cursorLoader = new CursorLoader(
              context,
              MediaStore.Files.getContentUri("external"),
              VIDEO_PROJECTION,
              MediaStore.Files.FileColumns.MEDIA_TYPE + "=?",
              new String[] {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)},
              MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
      return cursorLoader;
    }

    @Override
    public void onLoadFinished(@NonNull final Loader<Cursor> loader, final Cursor data) {
      // Same ordering reason as the image side: the video list and flag are cleared before the
      // build is queued.
      videoFolders.clear();
      videoLoaded = false;

      videoRunnable =
              new Runnable() {
                @Override
                public void run() {
                  try {
                    buildFolders(loader, data);
                  } catch (StaleDataException e) {
                    // The loader closed this cursor for a newer one, whose build reports.
                  }
                }
              };
      TaskExecutor.execute(videoRunnable);
    }

    @SuppressLint("Range")
    public final synchronized void buildFolders(Loader<Cursor> loader, Cursor data) {
      List<LocalResourceFolder> folders = new ArrayList<>();
      ArrayList<LocalResource> videos = new ArrayList<>();

      if (data != null) {
        while (!data.isClosed() && data.moveToNext()) {
          long id = data.getLong(data.getColumnIndex(MediaStore.Files.FileColumns._ID));
          String path =
                  Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                          ? data.getString(data.getColumnIndex(MediaStore.Video.Media.DATA))
                          : MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                          .buildUpon()
                          .appendPath("" + id)
                          .build()
                          .toString();

          long modifyTime =
                  data.getLong(
                          data.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
          long size = data.getLong(data.getColumnIndex(MediaStore.Video.Media.SIZE));
          long duration = data.getLong(data.getColumnIndex(MediaStore.Video.Media.DURATION));
          String mimeType = data.getString(data.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
          // Rows with a duration of 0 or 1 (milliseconds in MediaStore) are skipped before folders
          // or filters are considered.
          if (duration <= 1) continue;
          String bucketName =
                  data.getString(
                          data.getColumnIndex(
                                  MediaStore.Video.Media.BUCKET_DISPLAY_NAME));

          LocalResourceFolder folder;
          if (VersionCheck.usesFilePath()) {
            File file = new File(path);
            if (!file.exists()) {
              continue;
            }
            File parentFile = file.getParentFile();
            folder = new LocalResourceFolder();
            folder.setName(parentFile != null ? parentFile.getName() : "");
            folder.setPath(parentFile != null ? parentFile.getAbsolutePath() : null);

          } else {
            folder = new LocalResourceFolder();
            folder.setName(bucketName);
            folder.setPath("");
          }

          // Type 2 marks a video, which carries its duration.
          LocalResource video =
                  new LocalResource(2, path, size, modifyTime, duration, mimeType);

          if (filters != null && filters.size() > 0) {
            boolean accepter = true;
            for (DisplayFilter filter : filters) {
              if (!filter.matches(video)) {
                accepter = false;
                break;
              }
            }
            if (!accepter) {
              continue;
            }
          }

          if (!folders.contains(folder)) {
            ArrayList<LocalResource> resources = new ArrayList<>();

            resources.add(video);
            folder.resources = resources;
            folders.add(folder);
          } else {
            int folderIdx = folders.indexOf(folder);
            folders.get(folderIdx).resources.add(video);
          }
          videos.add(video);
        }
        if (data.isClosed()) {
          // A newer cursor replaced this one mid-walk: its build reports, not this partial one.
          return;
        }
        // Rewinds for a later pass over the same cursor, as in the image build.
        data.moveToPosition(-1);
      }

      LocalResourceFolder allVideosFolder = new LocalResourceFolder();
      allVideosFolder.setName(context.getString(R.string.rs_folder_all_media));
      allVideosFolder.setPath("com.media.all");
      allVideosFolder.addResources(videos);

      videoFolders.clear();
      videoFolders.add(0,allVideosFolder);
      videoFolders.addAll(folders);
      boolean complete;
      synchronized (LocalResourceLoader.this) {
        videoLoaded = true;
        complete = isLoadComplete();
      }
      cursor = data;
      if (complete) {
        mergeFolders();
        if (callback != null) {
          mainHandler.post(
                  new Runnable() {
                    @Override
                    public void run() {
                      callback.onFoldersLoaded(resultFolders);
                    }
                  });
        }
      }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
      videoLoaded = false;
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }

    public void setCallback(ResultCallback callback) {
      this.callback = callback;
    }
  }

  /**
   * Receives the merged folder list on the main thread once every enabled kind has loaded.
   */
  public interface ResultCallback {
    void onFoldersLoaded(List<LocalResourceFolder> resultFolders);
  }

  /**
   * 合并两个folder
   */
  public final synchronized void mergeFolders() {
    // When both kinds are enabled, each image folder is copied into a new folder object. Video
    // folders that equal one of these copies get their resources appended, and the list is then
    // re-sorted by LocalResource's natural order. Any other video folder object is appended as is
    // after the image folders.
    if (isImageEnabled() && isVideoEnabled()) {
      KLog.d("LocalResourceLoder", "mergeResult");
      resultFolders.clear();
      // A finished build always adds at least the all-media folder, so these early returns apply
      // only to a kind whose list was just cleared and not yet rebuilt.
      if (videoFolders.size() <= 0) {
        resultFolders.addAll(imageFolders);
        return;
      }
      if (imageFolders.size() <= 0) {
        resultFolders.addAll(videoFolders);
        return;
      }
      List<LocalResourceFolder> temp = new CopyOnWriteArrayList<>();
      for(LocalResourceFolder imageFolder : imageFolders){
        LocalResourceFolder newFolder = new LocalResourceFolder();
        newFolder.setPath(imageFolder.getPath());
        newFolder.setName(imageFolder.getName());
        newFolder.addResources(imageFolder.getResources());
        temp.add(newFolder);
      }
      resultFolders.addAll(temp);
      if (videoFolders != null) {
        for (LocalResourceFolder localResourceFolder : videoFolders) {
          if (resultFolders.indexOf(localResourceFolder) >= 0) {
            int idx = resultFolders.indexOf(localResourceFolder);
            LocalResourceFolder tmpFolder = resultFolders.get(idx);
            tmpFolder.addResources(localResourceFolder.getResources());
            Collections.sort(tmpFolder.resources);
          } else {
            resultFolders.add(localResourceFolder);
          }
        }
      }

    } else if (isImageEnabled()) {
      resultFolders.clear();
      resultFolders.addAll(imageFolders);
    } else if (isVideoEnabled()) {
      resultFolders.clear();
      resultFolders.addAll(videoFolders);
    }
  }

  /** 是否显示图片 */
  public final boolean isImageEnabled() {
    // Bit 1 of mediaTypes enables images, so e.g. 1 or 3 qualify.
    return (mediaTypes & 1) == 1;
  }

  /** 是否显示视频 */
  public final boolean isVideoEnabled() {
    // Bit 2 of mediaTypes enables videos, so e.g. 2 or 3 qualify.
    return (mediaTypes & 2) == 2;
  }

  /**
   * Removing a runnable drops only a build still waiting in the queue; one already running
   * continues. Destroying a loader lets LoaderManager call onLoaderReset, which closes the kept
   * cursor.
   */
  public void release() {
    if (imageRunnable != null) {
      TaskExecutor.remove(imageRunnable);
      imageRunnable = null;
    }
    if (videoRunnable != null) {
      TaskExecutor.remove(videoRunnable);
      videoRunnable = null;
    }
    if (isImageEnabled()) {
      loaderManager.destroyLoader(1);
    }
    if (isVideoEnabled()) {
      loaderManager.destroyLoader(2);
    }
  }

  /**
   * restartLoader discards the current loader and queries again through onCreateLoader. If a build
   * is still walking the old cursor when that cursor is closed, the build stops without reporting,
   * and the new cursor's build reports instead.
   */
  public void reload() {
    if (isImageEnabled()) {
      loaderManager.restartLoader(1, null, imageCallbacks);
    }
    if (isVideoEnabled()) {
      loaderManager.restartLoader(2, null, videoCallbacks);
    }
  }
}
