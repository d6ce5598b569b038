/*
 * Bridges the editor's media-picking interface to ResourceSelectorHelper for choosing images,
 * videos and mixed media, and to CropHelper for trimming videos. Start methods fill a builder from
 * a Fragment or Activity and launch it with the caller's request code; parse methods later read
 * the chosen LocalResource list from the result intent through getResultResources.
 * Single-selection parsers keep only the first selection and toast when it is unusable, while list
 * parsers drop bad entries silently. Several overloads funnel into pickFromAlbum or the
 * twelve-argument startMediaPickerForResult, which share the conversion of preselected paths and
 * crop options.
 */
package com.ai.piccut.edit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ai.piccut.R;
import com.dralavo.commonutil.system.RuntimeContext;
import tv.athena.util.toast.ToastUtil;
import com.dralavo.videocropper.CropHelper;
import com.yy.bi.videoeditor.mediapicker.IMediaPicker;
import com.yy.bi.videoeditor.mediapicker.MediaCropOption;
import com.yy.bi.videoeditor.mediapicker.MusicBean;
import com.yy.bi.videoeditor.mediapicker.UriResource;
import com.yy.bi.videoeditor.mediapicker.VideoCropResult;
import com.yy.bimodule.resourceselector.resource.CropOption;
import com.yy.bimodule.resourceselector.resource.ResourceSelectorHelper;
import com.yy.bimodule.resourceselector.resource.filter.DurationSelectableFilter;
import com.yy.bimodule.resourceselector.resource.filter.FileTypeSelectableFilter;
import com.yy.bimodule.resourceselector.resource.filter.MediaPickerSelectableFilter;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import tv.athena.annotation.ServiceRegister;
import compat.VersionCheck;

/**
 * The annotation names IMediaPicker as the service interface, and Keep stops code shrinking from
 * removing the class.
 */
@ServiceRegister(serviceInterface = IMediaPicker.class)
@Keep
public class MediaPickerImpl implements IMediaPicker {

  /**
   * Returns null for an empty path, parses strings VersionCheck accepts as Uris without checking
   * they exist, and otherwise requires an existing readable file; a deleted file's path gives
   * null, which makes parseAlbumResults skip it.
   */
  @Nullable
  private Uri getUri(String absolutePath) {
    if (TextUtils.isEmpty(absolutePath)) {
      return null;
    }

    if (VersionCheck.isUri(absolutePath)) {
      return Uri.parse(absolutePath);
    }

    File file = new File(absolutePath);
    if (!file.exists() || !file.canRead()) {
      return null;
    }
    return Uri.fromFile(file);
  }

  /**
   * style arrives in pickFromAlbum as selectFlag, and aspectX and aspectY fill its cropWidth and
   * cropHeight slots, which it turns into minimum and maximum selection counts.
   */
  @Override
  public void startImagePickerForResult(Fragment fragment, int style, int requestCode, boolean openCamera,
                                        boolean hasEdit, int aspectX, int aspectY, ArrayList<String> imagePaths, ArrayList<MediaCropOption> mediaCropOptions, List<Boolean> readFileTypes) {
    pickFromAlbum(fragment, style, requestCode, openCamera, hasEdit,
        aspectX, aspectY, imagePaths, mediaCropOptions, null, null, readFileTypes);
  }

  /**
   * Looks only at the first selection and returns null when there is none or it is unusable,
   * toasting in the latter case. Legacy storage needs a readable java.io.File and returns its
   * absolute path; otherwise VersionCheck.exists decides and the stored path string comes back
   * unchanged.
   */
  @Override
  public String parseMediaResult(int requestCode, int resultCode, Intent data) {
    List<LocalResource> localResources = ResourceSelectorHelper.getResultResources(resultCode, data);
    if (VersionCheck.isLegacyStorage()) {
      if (localResources != null && localResources.size() > 0) {
        File file = new File(localResources.get(0).path);
        if (file.exists() && file.canRead()) {
          return file.getAbsolutePath();
        }
        ToastUtil.showToast(RuntimeContext.getContext().getString(R.string.media_processing_file_not_exist_or)+localResources.get(0));
      }
      return null;
    }

    if (localResources != null && localResources.size() > 0) {
      LocalResource localResource = localResources.get(0);
      if (localResource != null && localResource.path != null && VersionCheck.exists(localResource.path)) {
        return localResource.path;
      } else {
        ToastUtil.showToast(RuntimeContext.getContext().getString(R.string.media_processing_file_not_exist_or) + localResources.get(0));
      }
    }
    return null;
  }

  /**
   * Always uses the File check on the first selection; the Uri comes from Uri.parse on the
   * absolute path, so unlike parseAlbumResult's Uri.fromFile it has no file scheme. Type 1 stays 1
   * and every other type becomes 2.
   */
  @Override
  public UriResource parseVideoResult(int requestCode, int resultCode, Intent data) {
    List<LocalResource> localResources = ResourceSelectorHelper.getResultResources(resultCode, data);
    if (localResources != null && localResources.size() > 0) {
      File file = new File(localResources.get(0).path);
      if (file.exists() && file.canRead()) {
        int mediaType = localResources.get(0).type == 1 ? 1 : 2;
        return new UriResource(Uri.parse(file.getAbsolutePath()), 10000L, mediaType);
      }
      ToastUtil.showToast(RuntimeContext.getContext().getString(R.string.str_app_video_no_find)+localResources.get(0));
    }
    return null;
  }

  /**
   * Videos and images share parseAlbumResults, so both list parsers behave the same.
   */
  @Override
  public List<UriResource> parseVideoResults(int requestCode, int resultCode, Intent data) {
    return parseAlbumResults(requestCode, resultCode, data);
  }

  /**
   * Single result through parseAlbumResult, which builds its Uri with Uri.fromFile.
   */
  @Override
  public UriResource parseImageResult(int requestCode, int resultCode, Intent data) {
    return parseAlbumResult(requestCode, resultCode, data);
  }

  @Override
  public List<UriResource> parseImageResults(int requestCode, int resultCode, Intent data) {
    return parseAlbumResults(requestCode, resultCode, data);
  }

  /**
   * A non-null crop result yields an empty VideoCropResult, so callers learn only that cropping
   * produced something, not its details.
   */
  @Override
  public VideoCropResult parseVideoCropResult(int requestCode, int resultCode, Intent data) {
    return CropHelper.getCropResult(requestCode, resultCode, data) != null ? new VideoCropResult() : null;
  }

  /**
   * The eight-argument overload fixes every value passed on except type, mimeTypes, maxCount,
   * requestCode and the camera flag.
   */
  @Override
  public void startMediaPickerForResult(Fragment fragment, int type, String[] mimeTypes, int maxCount, int requestCode, boolean showCameraInPhotography) {
    startMediaPickerForResult(fragment, type, mimeTypes, maxCount, requestCode, showCameraInPhotography, 1, 9);
  }

  /**
   * Each preselected path becomes a LocalResource with only its path set, so selectedMedias must
   * not be null; a null mediaCropOptions leaves the crop options null rather than an empty list.
   */
  @Override
  public void startMediaPickerForResult(Fragment fragment, int type, int selectFlag, String[] mimeTypes, int maxCount, int requestCode, boolean showCameraInPhotography, boolean needCrop, int cropWidth, int cropHeight, ArrayList<String> selectedMedias, ArrayList<MediaCropOption> mediaCropOptions) {
    ArrayList<LocalResource> list = new ArrayList<>();

    for (String path : selectedMedias) {
      LocalResource localResource = new LocalResource();
      localResource.path = path;
      list.add(localResource);
    }
    ArrayList<CropOption> cropOptionList = null;
    if (mediaCropOptions != null) {
      cropOptionList = new ArrayList<>();

      for (MediaCropOption mediaCropOption : mediaCropOptions) {
        CropOption cropOption = imageSelectorCropOption(mediaCropOption);
        cropOptionList.add(cropOption);
      }
    }

    // cropWidth sets the minimum count and cropHeight the maximum, while maxCount reaches only
    // MediaPickerSelectableFilter along with type and mimeTypes.
    ResourceSelectorHelper.createBuilderFromFragment(fragment)
        .setSelectedList(list)
        .setMediaType(3)//IModuleConst.MEDIA.MIX
        .setShowCamera(showCameraInPhotography)
        .setSelectFlag(selectFlag)
        .setNeedCrop(needCrop)
        .setMaxCount(cropHeight)
        .setMinCount(cropWidth)
        .setSelectableFilters(new MediaPickerSelectableFilter(type, mimeTypes, maxCount))
        .setRequestCode(requestCode)
        .setCropOptions(cropOptionList)
        .start();
  }

  /**
   * openCamera controls the camera entry, action travels as replaceImagePath into setAction, and
   * the selection runs from 1 to 9 with nothing preselected.
   */
  @Override
  public void startImagePickerForResult(Fragment fragment, int requestCode, int style, boolean openCamera, String action, boolean showCameraInPhotography, List<Boolean> readFileTypes) {
    pickFromAlbum(fragment, style, requestCode, openCamera, false, 1, 9, new ArrayList<String>(), null, null, action, readFileTypes);
  }

  /**
   * A null outputFile leaves the output path null, otherwise its absolute path becomes the
   * builder's output file; camera and crop stay off and the count runs from 1 to 9.
   */
  @Override
  public void startImagePickerForResult(Fragment fragment, int requestCode, @Nullable File outputFile, String action, int style, List<Boolean> readFileTypes) {
    pickFromAlbum(fragment, style, requestCode, false, false, 1, 9, new ArrayList<String>(), null,
        outputFile == null ? null : outputFile.getAbsolutePath(), action, readFileTypes);
  }

  /**
   * Uses media type 2 with the camera hidden, filtered by file type against filterMines and by a
   * DurationSelectableFilter built from maxDuration.
   */
  @Override
  public void startVideoPickerForResult(Fragment fragment, int maxDuration, String[] filterMines, int requestCode) {
    ResourceSelectorHelper.createBuilderFromFragment(fragment)
        .setMediaType(2)
        .setShowCamera(false)
        .setSelectableFilters(new FileTypeSelectableFilter(1, filterMines), new DurationSelectableFilter(1, maxDuration))
        .setRequestCode(requestCode)
        .start();
  }

  /**
   * Same filters as startVideoPickerForResult, but over media type 3 with multi-select turned off.
   */
  @Override
  public void justSingleMediaPickerForResult(Fragment fragment, int requestCode, @NonNull String[] mineTypes, int maxDuration) {
    ResourceSelectorHelper.createBuilderFromFragment(fragment)
        .setMediaType(3)
        .setMultiSelect(false)
        .setRequestCode(requestCode)
        .setShowCamera(false)
        .setSelectableFilters(new FileTypeSelectableFilter(1, mineTypes), new DurationSelectableFilter(1, maxDuration))
        .start();
  }

  @Override
  public void startMusicPickerForResult(Fragment fragment, int requestCode, String[] mineTypes, int maxDuration) {
  }

  public void startMusicPickerForResult(Fragment fragment, int requestCode, String[] mineTypes, int maxDuration, String action) {
  }

  /**
   * Activity counterpart of startVideoPickerForResult that also turns multi-select off and hands
   * cameraVideoPath to the builder.
   */
  public void startVideoPickerWithoutCameraForResult(Activity activity, int maxDuration, String[] filterMines, String cameraVideoPath, int requestCode) {
    ResourceSelectorHelper.createBuilderFromActivity(activity)
        .setMultiSelect(false)
        .setMediaType(2)
        .setCameraVideoPath(cameraVideoPath)
        .setShowCamera(false)
        .setSelectableFilters(new FileTypeSelectableFilter(1, filterMines), new DurationSelectableFilter(1, maxDuration))
        .setRequestCode(requestCode)
        .start();
  }

  /**
   * Single-selection picker with an output size of cropWidth by cropHeight and only a file-type
   * filter, so durations are not filtered here.
   */
  public void startSingleMediaPickerForResult(Fragment fragment, int requestCode, @NotNull String[] mimeTypes, boolean showCameraInPhotography, int cropWidth, int cropHeight, String cameraVideoPath) {
    ResourceSelectorHelper.createBuilderFromFragment(fragment)
        .setMediaType(3)
        .setMultiSelect(false)
        .setRequestCode(requestCode)
        .setCameraVideoPath(cameraVideoPath)
        .setShowCamera(false)
        .setOutputSize(cropWidth, cropHeight)
        .setSelectableFilters(new FileTypeSelectableFilter(1, mimeTypes))
        .start();
  }

  /**
   * Same settings as the Fragment overload, started from an Activity; keep the two in step.
   */
  public void startSingleMediaPickerForResult(Activity activity, int requestCode, @NotNull String[] mimeTypes, boolean showCameraInPhotography, int cropWidth, int cropHeight, String cameraVideoPath) {
    ResourceSelectorHelper.createBuilderFromActivity(activity)
        .setMediaType(3)
        .setMultiSelect(false)
        .setRequestCode(requestCode)
        .setCameraVideoPath(cameraVideoPath)
        .setShowCamera(false)
        .setOutputSize(cropWidth, cropHeight)
        .setSelectableFilters(new FileTypeSelectableFilter(1, mimeTypes))
        .start();
  }


  /**
   * Fills in a 0 ms start and mask on, then uses the full Fragment overload with the caller's sort
   * choice.
   */
  @Override
  public void startVideoCropperForResult(Fragment fragment, String videoUrl, String cutVideoSavePath, long maxClipDuration, int cropWidth, int cropHeight, int aspectRatioType, int requestCode, boolean useVideoSortType, int compressFreeCount) {
    startVideoCropperForResult(fragment, videoUrl, cutVideoSavePath, 0L, maxClipDuration, cropWidth, cropHeight, aspectRatioType, requestCode, true, useVideoSortType, compressFreeCount);
  }

  /**
   * Fills in a 0 ms start and mask on, then uses the Activity overload that takes useMask.
   */
  @Override
  public void startVideoCropperForResult(Activity activity, String videoUrl, String cutVideoSavePath, long maxClipDuration, int cropWidth, int cropHeight, int aspectRatioType, int requestCode, int compressFreeCount) {
    startVideoCropperForResult(activity, videoUrl, cutVideoSavePath, 0L, maxClipDuration, cropWidth, cropHeight, aspectRatioType, requestCode, true, compressFreeCount);
  }

  /**
   * Overloads taking useMask send timing through setStartTime and setMaxDuration, those without it
   * through setClipStart and setClipMaxDuration; only this one also sets video sort.
   */
  @Override
  public void startVideoCropperForResult(Fragment fragment, String videoUrl, String cutVideoSavePath, long startTimeMs, long maxClipDuration, int cropWidth, int cropHeight, int aspectRatioType, int requestCode, boolean useMask, boolean useVideoSortType, int compressFreeCount) {
    CropHelper.createFragmentBuilder(fragment)
        .setRequestCode(requestCode)
        .setVideoPath(videoUrl)
        .setOutputPath(cutVideoSavePath)
        .setStartTime(startTimeMs)
        .setMaxDuration(maxClipDuration)
        .setOutputSize(cropWidth, cropHeight)
        .setAspectRatioType(aspectRatioType)
        .setCompressFreeCount(compressFreeCount)
        .setUseMask(useMask)
        .setUseVideoSort(useVideoSortType)
        .start();
  }

  /**
   * No mask or sort flag here; timing uses the clip setters.
   */
  @Override
  public void startVideoCropperForResult(Activity activity, String videoUrl, String cutVideoSavePath, long startTimeMs, long maxClipDuration, int cropWidth, int cropHeight, int aspectRatioType, int requestCode, int compressFreeCount) {
    CropHelper.createBuilder(activity)
        .setRequestCode(requestCode)
        .setVideoPath(videoUrl)
        .setOutputPath(cutVideoSavePath)
        .setClipStart(startTimeMs)
        .setClipMaxDuration(maxClipDuration)
        .setOutputSize(cropWidth, cropHeight)
        .setAspectRatioType(aspectRatioType)
        .setCompressFreeCount(compressFreeCount)
        .start();
  }

  @Override
  public void startVideoCropperForResult(Activity activity, String videoUrl, String cutVideoSavePath, long startTimeMs, long maxClipDuration, int cropWidth, int cropHeight, int aspectRatioType, int requestCode, boolean useMask, int compressFreeCount) {
    CropHelper.createBuilder(activity)
        .setRequestCode(requestCode)
        .setVideoPath(videoUrl)
        .setOutputPath(cutVideoSavePath)
        .setStartTime(startTimeMs)
        .setMaxDuration(maxClipDuration)
        .setOutputSize(cropWidth, cropHeight)
        .setAspectRatioType(aspectRatioType)
        .setCompressFreeCount(compressFreeCount)
        .setUseMask(useMask)
        .start();
  }

  /**
   * Fragment twin of the no-mask Activity overload, with the same clip setters.
   */
  @Override
  public void startVideoCropperForResult(Fragment fragment, String videoUrl, String cutVideoSavePath, long startTimeMs, long maxClipDuration, int cropWidth, int cropHeight, int aspectRatioType, int requestCode, int compressFreeCount) {
    CropHelper.createFragmentBuilder(fragment)
        .setRequestCode(requestCode)
        .setVideoPath(videoUrl)
        .setOutputPath(cutVideoSavePath)
        .setClipStart(startTimeMs)
        .setClipMaxDuration(maxClipDuration)
        .setOutputSize(cropWidth, cropHeight)
        .setAspectRatioType(aspectRatioType)
        .setCompressFreeCount(compressFreeCount)
        .start();
  }

  /**
   * Only type, mimeTypes, maxCount, requestCode and the camera flag come from the caller;
   * selectFlag 0, no crop, counts 1 to 9, no preselection and no crop options are fixed.
   */
  public void startMediaPickerForResult(Fragment fragment, int type, String[] mimeTypes, int maxCount, int requestCode, boolean showCameraInPhotography, int needCrop, int cropWidth) {
    startMediaPickerForResult(fragment, type, 0, mimeTypes, maxCount, requestCode, showCameraInPhotography, false, 1, 9, new ArrayList<String>(), null);
  }

  /**
   * mediaTypes must be non-null since its length sizes the copy; crop flag, counts and output size
   * go to the builder as given.
   */
  public void startMediaPickerForResult(Fragment fragment, int requestCode, @NonNull String[] mimeTypes, @NonNull int[] mediaTypes, boolean showCameraInPhotography, int selectStyle, int minCount, int maxCount, boolean needCrop, int outputWidth, int outputHeight) {
    // 类型 1 保持为 1，其余统一为 2
    int[] types = new int[mediaTypes.length];
    // For example {1, 3, 2} becomes {1, 2, 2}, and writing into a new array leaves the caller's
    // mediaTypes untouched.
    for (int i = 0; i < mediaTypes.length; i++) {
      types[i] = mediaTypes[i] == 1 ? 1 : 2;
    }
    ResourceSelectorHelper.createBuilderFromFragment(fragment)
        .setMediaType(3)
        .setMultiSelect(false)
        .setRequestCode(requestCode)
        .setShowCamera(showCameraInPhotography)
        .setSelectStyle(selectStyle)
        .setMaxCount(maxCount)
        .setMinCount(minCount)
        .setMediaTypes(types)
        .setSelectableFilters(new FileTypeSelectableFilter(1, mimeTypes))
        .setNeedCrop(needCrop)
        .setOutputSize(outputWidth, outputHeight)
        .start();
  }

  /*---------------------------------   底层处理代码   -------------------------------------------*/

  private UriResource parseAlbumResult(int requestCode, int resultCode, Intent data) {
    // Reads only the first selection: a readable file becomes a Uri.fromFile resource with type 1
    // kept and others mapped to 2, an unreadable one toasts and gives null, and an empty selection
    // gives null silently.
    List<LocalResource> localResources = ResourceSelectorHelper.getResultResources(resultCode, data);
    if (localResources != null && localResources.size() > 0) {
      File file = new File(localResources.get(0).path);
      if (file.exists() && file.canRead()) {
        int type = localResources.get(0).type == 1 ? 1 : 2;//localResources.get(0).type  ==1?图片
        UriResource uriResource = new UriResource(Uri.fromFile(file), 10000L, type);
        uriResource.setThirdPartyAvatar(isUserThirdAvParseData(data));
        return uriResource;
      }
      ToastUtil.showToast(RuntimeContext.getContext().getString(R.string.media_processing_image_no_find)
          + localResources.get(0));
    }
    return null;
  }

  /**
   * Never returns null, giving an empty list when nothing came back; entries getUri rejects are
   * dropped without a toast, so three selections with one deleted file yield two resources in
   * order.
   */
  private List<UriResource> parseAlbumResults(int requestCode, int resultCode, Intent data) {
    List<LocalResource> localResources = ResourceSelectorHelper.getResultResources(resultCode, data);
    List<UriResource> resources = new ArrayList<>();
    if (localResources != null) {
      for (LocalResource item : localResources) {
        Uri uri = getUri(item.path);
        if (uri == null) {
          continue;
        }
        int type = item.type == 1 ? 1 : 2;
        resources.add(new UriResource(uri, 10000L, type));
      }
    }
    return resources;
  }

  /**
   * Builder with media type 1 shared by the image picker overloads: cropWidth and cropHeight
   * become minimum and maximum counts, cameraVideoPath the output file path and replaceImagePath
   * the action. With selectFlag 5, 5 & 4 = 4 so no type filter is set; with 3, 3 & 4 = 0 and the
   * filter stays.
   */
  private void pickFromAlbum(Fragment fragment, int selectFlag, int requestCode, boolean showCameraInPhotography, boolean needCrop, int cropWidth, int cropHeight, ArrayList<String> selectedMedias, ArrayList<MediaCropOption> mediaCropOptions, String cameraVideoPath, String replaceImagePath, List<Boolean> readFileTypes) {
    // 拼装参数
    ArrayList<LocalResource> resourceList = new ArrayList<>();
    for (String path : selectedMedias) {
      LocalResource resource = new LocalResource();
      resource.path = path;
      resourceList.add(resource);
    }
    // Same conversion as in startMediaPickerForResult, with null staying null.
    ArrayList<CropOption> cropOptions = null;
    if (mediaCropOptions != null) {
      cropOptions = new ArrayList<>();
      for (MediaCropOption item : mediaCropOptions) {
        CropOption option = imageSelectorCropOption(item);
        cropOptions.add(option);
      }
    }
    // 未设置标志位 4 时过滤后缀为 gif、bmp、heic 的文件
    ResourceSelectorHelper.createBuilderFromFragment(fragment)
        .setSelectedList(resourceList)//已选的资料
        .setMediaType(1)
        .setShowCamera(showCameraInPhotography)
        .setNeedCrop(needCrop)
        .setMaxCount(cropHeight)
        .setMinCount(cropWidth)
        .setSelectableFilters((((selectFlag & 4) != 0) ? null : new FileTypeSelectableFilter(2, "gif", "bmp", "heic")))
        .setCropOptions(cropOptions)
        .setOutputFilePath(cameraVideoPath)
        .setAction(replaceImagePath)
        .setRequestCode(requestCode)
        .setReadFileTypes(readFileTypes)
        .start();
  }

  /**
   * Copies seven fields into CropOption's constructor by position, so the order must match it;
   * each list element must be non-null because its fields are read directly.
   */
  private CropOption imageSelectorCropOption(MediaCropOption mediaCropOption) {
    return new CropOption(mediaCropOption.aspectX, mediaCropOption.aspectY, mediaCropOption.outputX, mediaCropOption.outputY, mediaCropOption.maskFilePath, mediaCropOption.maxLength, mediaCropOption.aspectRatioType);
  }

  private boolean isUserThirdAvParseData(Intent data){
    return false;
  }

  @Override
  public MusicBean parseMusicResult(int requestCode, int resultCode, Intent data) {

    return null;
  }
}
