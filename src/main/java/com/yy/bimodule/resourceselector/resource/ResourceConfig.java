/*
 * Holds the options for a resource picker: a fluent builder collects them, and they are then
 * frozen into a Serializable config. Each builder setter stores a value and returns the builder,
 * and several extra setters forward to these under other names. start and startCropper copy the
 * builder into a new ResourceConfig and pass it, with the request code, to the
 * ResourceSelectorService found through Axis. They use the Activity entry point if an activity was
 * given, otherwise the Fragment one. The config copies the two filter arrays into new lists but
 * shares its other arrays and lists with the builder and the caller.
 */
package com.yy.bimodule.resourceselector.resource;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.yy.bimodule.resourceselector.resource.filter.DisplayFilter;
import com.yy.bimodule.resourceselector.resource.filter.SelectableFilter;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.athena.core.axis.Axis;

public class ResourceConfig implements Serializable {

    public int getTabCount() {
        return tabCount;
    }

    public String getImageDir() {
        return imageDir;
    }

    public int getSourceType() {
        return sourceType;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isFinishOnResult() {
        return finishOnResult;
    }

    /**
     * Defaults live in the field initializers. A builder can be started more than once, and each
     * start builds a fresh config from the builder's current values.
     */
    public static class ResourceConfigBuilder {

        /**
         * Each constructor sets only one of these. start checks activity first and does nothing if
         * both are null.
         */
        public Activity activity;
        public Fragment fragment;

        /**
         * Used by start unless it is replaced through setRequestCode or requestCode.
         */
        public int requestCode = 3889;

        /**
         * 最大选择数
         */
        public int maxCount = 9;

        /**
         * 需要选择的资源类型
         */
        public int sourceType;

        /**
         * 最小选择数
         */
        public int minCount = 1;

        /**
         * hasLimit and limitSizeValue are set together by setLimitSize; until then, hasLimit is
         * false and the value is Integer.MAX_VALUE.
         */
        public boolean hasLimit = false;
        public int limitSizeValue = Integer.MAX_VALUE;

        public int[] previewSizes;
        public int columnCount = 4;

        public boolean enableEdit = true;
        public boolean singlePick = false;
        public boolean showCamera = false;
        public boolean autoPlay = false;

        /**
         * -1 means not set. setCropSize replaces the crop size, and setOutputSize replaces the
         * grid spacing and offset.
         */
        public int cropWidth = -1;
        public int cropHeight = -1;
        public int gridSpacing = -1;
        public int gridOffset = -1;
        /**
         * Written by setSelectStyle and by its aliases setSelectFlag and selectMode.
         */
        public int selectMode = 1;
        /**
         * Stays 0 unless setTabCount is called.
         */
        public int tabCount;
        public String cacheDir;
        public String imageDir;
        public String subtitleText;
        public String resultPath;
        public SelectableFilter[] selectableFilters;
        public ArrayList<CropOption> cropOptions;
        public DisplayFilter[] displayFilters;
        /**
         * No setter turns this on, and setCropSize forces it to false, so it is true only when
         * this public field is written directly.
         */
        public boolean finishOnResult;
        /**
         * Switched on by setSizeRange together with the size bounds; no setter switches it off.
         */
        public boolean showBadge = false;
        public int minSize = 0;
        public int maxSize = Integer.MAX_VALUE;
        public String titleText = null;
        public List<Boolean> selectedFlags;

        public ResourceConfigBuilder setShowPreview(boolean showPreview) {
            this.showPreview = showPreview;
            return this;
        }

        public boolean showPreview = true;
        public ArrayList<LocalResource> selectedResources;


        public ResourceConfigBuilder(Activity activity) {
            this.activity = activity;
        }

        public ResourceConfigBuilder(Fragment fragment) {
            this.fragment = fragment;
        }

        /**
         * 设置默认选择/已选择的资源
         */
        public ResourceConfigBuilder setSelectedResources(ArrayList<LocalResource> selectedResources) {
            this.selectedResources = selectedResources;
            return this;
        }

        public ResourceConfigBuilder setResultPath(String resultPath) {
            this.resultPath = resultPath;
            return this;
        }

        public ResourceConfigBuilder setCropOptions(ArrayList<CropOption> cropOptions) {
            this.cropOptions = cropOptions;
            return this;
        }

        /**
         * @param autoPlay 是否自动播放
         */
        public ResourceConfigBuilder setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }



        /**
         * Also clears autoPlay and finishOnResult, so setAutoPlay(true) or setNeedCrop(true) must
         * come after this call to keep playback on.
         */
        public ResourceConfigBuilder setCropSize(int cropWidth, int cropHeight) {
            this.cropWidth = cropWidth;
            this.cropHeight = cropHeight;
            autoPlay = false;
            finishOnResult = false;
            return this;
        }

        public ResourceConfigBuilder setCacheDir(String cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        /**
         * 设置加载的图片大小
         */
        public ResourceConfigBuilder setPreviewSizes(int[] previewSizes) {
            this.previewSizes = previewSizes;
            return this;
        }

        /**
         * 设置跟展示相关的filter
         */
        public ResourceConfigBuilder setDisplayFilters(DisplayFilter... displayFilters) {
            // Varargs: a call with no arguments stores an empty array, which the config turns into
            // an empty list rather than null.
            this.displayFilters = displayFilters;
            return this;
        }

        /**
         * 单选or多选，是否单选
         */
        public ResourceConfigBuilder setSinglePick(boolean singlePick) {
            this.singlePick = singlePick;
            return this;
        }

        public ResourceConfigBuilder setEnableEdit(boolean enableEdit) {
            this.enableEdit = enableEdit;
            return this;
        }

        /**
         * 设置最大选择数
         */
        public ResourceConfigBuilder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        /**
         * 设置文件大小限制
         */
        public ResourceConfigBuilder setLimitSize(int limitSize) {
            // Any call enables the limit, even one passing Integer.MAX_VALUE.
            this.limitSizeValue = limitSize;
            this.hasLimit = true;
            return this;
        }

        /**
         * 设置最小选择数
         */
        public ResourceConfigBuilder setMinCount(int minCount) {
            this.minCount = minCount;
            return this;
        }

        /**
         * 列表中是否显示相机
         */
        public ResourceConfigBuilder setShowCamera(boolean showCamera) {
            this.showCamera = showCamera;
            return this;
        }

        /**
         * 设置显示大小范围
         * @param maxSize 最大大小
         */
        public ResourceConfigBuilder setSizeRange(int minSize, int maxSize) {
            // The bounds are stored as given; nothing checks that minSize is at most maxSize.
            this.showBadge = true;
            this.minSize = minSize;
            this.maxSize = maxSize;
            return this;
        }

        /**
         * 设置默认是否勾选
         */
        public ResourceConfigBuilder setSelectedFlags(List<Boolean> selectedFlags) {
            this.selectedFlags = selectedFlags;
            return this;
        }

        /**
         * 设置副标题文本
         */
        public ResourceConfigBuilder setSubtitleText(String subtitleText) {
            this.subtitleText = subtitleText;
            return this;
        }


        /**
         * If no service is registered, the call returns quietly and nothing is launched. The
         * config copies the builder's values at this moment, so later setter calls do not change
         * it, except through the lists and arrays it shares with the builder.
         */
        private void start(boolean forCrop) {
            ResourceSelectorService service = Axis.Companion.getService(ResourceSelectorService.class);
            if (service == null) {
                return;
            }

            ResourceConfig config = new ResourceConfig(this);
            if (activity != null) {
                if (forCrop) {
                    service.startCropperForResult(activity, config, requestCode);
                } else {
                    service.startForResult(activity, config, requestCode);
                }
            } else if (fragment != null) {
                if (forCrop) {
                    service.startCropperForResult(fragment, config, requestCode);
                } else {
                    service.startForResult(fragment, config, requestCode);
                }
            }
        }

        /**
         * @param requestCode 自定义requestcode，处理结果回调使用
         */
        public ResourceConfigBuilder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * Opens the regular picker, while startCropper sends the same kind of config to the
         * cropper entry point.
         */
        public void start() {
            start(false);
        }

        public ResourceConfigBuilder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public void startCropper() {
            start(true);
        }

        /**
         * 设置选择类型
         */
        public ResourceConfigBuilder setSourceType(int sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        /**
         * 设置可选过滤器
         */
        public ResourceConfigBuilder setSelectableFilters(SelectableFilter... fld) {
            // As with setDisplayFilters, passing no arguments gives the config an empty list,
            // while passing null gives it null.
            this.selectableFilters = fld;
            return this;
        }

        public ResourceConfigBuilder setTabCount(int tabCount) {
            this.tabCount = tabCount;
            return this;
        }

        /**
         * 设置宫格列数
         */
        public ResourceConfigBuilder setColumnCount(int columnCount) {
            this.columnCount = columnCount;
            return this;
        }

        /**
         * 设置图片目录
         */
        // ResourceSelectorHelper's names for the settings above
        public ResourceConfigBuilder setSelectedList(ArrayList<LocalResource> list) {
            // Alias for setSelectedResources; the list is stored as given, not copied.
            return setSelectedResources(list);
        }

        public ResourceConfigBuilder setMediaType(int mediaType) {
            return setSourceType(mediaType);
        }

        public ResourceConfigBuilder setMediaTypes(int[] mediaTypes) {
            // Stores the given ints as previewSizes; the builder has no separate field for media
            // types.
            return setPreviewSizes(mediaTypes);
        }

        public ResourceConfigBuilder setSelectStyle(int selectMode) {
            this.selectMode = selectMode;
            return this;
        }

        public ResourceConfigBuilder setSelectFlag(int selectFlag) {
            return setSelectStyle(selectFlag);
        }

        public ResourceConfigBuilder selectMode(int selectMode) {
            return setSelectStyle(selectMode);
        }

        public ResourceConfigBuilder setNeedCrop(boolean needCrop) {
            // Stores the needCrop value as autoPlay.
            return setAutoPlay(needCrop);
        }

        public ResourceConfigBuilder setOutputSize(int outputX, int outputY) {
            // outputX goes to gridSpacing and outputY goes to gridOffset.
            this.gridSpacing = outputX;
            this.gridOffset = outputY;
            return this;
        }

        public ResourceConfigBuilder setMultiSelect(boolean multiSelect) {
            // Both multi-select aliases set showCamera, not singlePick.
            return setShowCamera(multiSelect);
        }

        public ResourceConfigBuilder multiSelect(boolean multiSelect) {
            return setShowCamera(multiSelect);
        }

        public ResourceConfigBuilder showCamera(boolean showCamera) {
            return setShowCamera(showCamera);
        }

        public ResourceConfigBuilder requestCode(int requestCode) {
            return setRequestCode(requestCode);
        }

        public ResourceConfigBuilder setCameraVideoPath(String path) {
            return setCacheDir(path);
        }

        public ResourceConfigBuilder setOutputFilePath(String path) {
            // Unlike setCameraVideoPath, a null path leaves the current cacheDir unchanged.
            return path == null ? this : setCacheDir(path);
        }

        public ResourceConfigBuilder setAction(String action) {
            // Stores the action as titleText.
            return setTitleText(action);
        }

        public ResourceConfigBuilder setReadFileTypes(List<Boolean> readFileTypes) {
            // Stores the flags as selectedFlags.
            return setSelectedFlags(readFileTypes);
        }

        /**
         * This is the only setter that writes imageDir; the config reads it back through
         * getImageDir.
         */
        public ResourceConfigBuilder setImageDir(String imageDir) {
            this.imageDir = imageDir;
            return this;
        }
    }

    public final int tabCount;

    public final String imageDir;

    public final int maxCount;
    public final int minCount;
    public final int limitSizeValue;
    public final int[] previewSizes;
    public final ArrayList<DisplayFilter> displayFilters;
    public final boolean singlePick;
    public final boolean showCamera;
    public final int columnCount;
    public final int cropWidth;
    public final int cropHeight;
    public final int gridOffset;
    public final int gridSpacing;
    public final boolean hasLimit;
    public final boolean autoPlay;
    public final boolean enableEdit;
    public final boolean finishOnResult;
    public final int sourceType;
    public final String resultPath;
    public final boolean showBadge;
    public final int minSize;
    public final int maxSize;
    public final String titleText;
    public final String subtitleText;
    public final ArrayList<SelectableFilter> selectableFilters;
    public final ArrayList<CropOption> cropOptions;
    /**
     * selectedFlags, showPreview and selectedResources are not final and can change after
     * construction; getSelectedResources changes selectedResources itself.
     */
    public List<Boolean> selectedFlags;
    public final int selectMode;
    public final String cacheDir;
    public boolean showPreview = true;
    public ArrayList<LocalResource> selectedResources;

    /**
     * Copies the builder field by field. All lists, and every array except the two filter arrays,
     * are shared with the builder, so changing them afterwards also changes this config.
     */
    public ResourceConfig(ResourceConfigBuilder builder) {
        sourceType = builder.sourceType;
        maxCount = builder.maxCount;
        minCount = builder.minCount;
        hasLimit = builder.hasLimit;
        limitSizeValue = builder.limitSizeValue;
        previewSizes = builder.previewSizes;
        this.showCamera = builder.showCamera;
        this.singlePick = builder.singlePick;
        this.selectedResources = builder.selectedResources;
        // The filter arrays become new ArrayLists, so the config holds resizable lists. A null
        // array stays null, so the filter getters can return null.
        if (builder.selectableFilters == null) {
            this.selectableFilters = null;
        } else {
            this.selectableFilters = new ArrayList<>(Arrays.asList(builder.selectableFilters));
        }
        this.cropOptions = builder.cropOptions;
        if (builder.displayFilters != null)
            this.displayFilters = new ArrayList<>(Arrays.asList(builder.displayFilters));
        else
            this.displayFilters = null;
        this.columnCount = builder.columnCount;
        autoPlay = builder.autoPlay;
        cropWidth = builder.cropWidth;
        cropHeight = builder.cropHeight;
        gridSpacing = builder.gridSpacing;
        gridOffset = builder.gridOffset;
        selectMode = builder.selectMode;
        cacheDir = builder.cacheDir;
        tabCount = builder.tabCount;
        imageDir = builder.imageDir;
        enableEdit = builder.enableEdit;
        resultPath = builder.resultPath;
        finishOnResult = builder.finishOnResult;
        showBadge = builder.showBadge;
        minSize = builder.minSize;
        maxSize = builder.maxSize;
        titleText = builder.titleText;
        subtitleText = builder.subtitleText;
        selectedFlags = builder.selectedFlags;
        showPreview = builder.showPreview;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public ArrayList<CropOption> getCropOptions() {
        return cropOptions;
    }

    public int getSelectMode() {
        return selectMode;
    }

    public int getGridSpacing() {
        return gridSpacing;
    }

    public int getGridOffset() {
        return gridOffset;
    }

    public int[] getPreviewSizes() {
        return previewSizes;
    }

    public ArrayList<DisplayFilter> getDisplayFilters() {
        return displayFilters;
    }

    public boolean isSinglePick() {
        return singlePick;
    }

    public boolean isEnableEdit() {
        return enableEdit;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getMaxSize() {
        return maxSize;
    }

    /**
     * Check isLimited before relying on this; without a limit, the value is Integer.MAX_VALUE.
     */
    public int getLimitSize() {
        return limitSizeValue;
    }

    public boolean isLimited() {
        return hasLimit;
    }

    public int getMinCount() {
        return minCount;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    public int getMinSize() {
        return minSize;
    }

    public List<Boolean> getSelectedFlags() {
        return selectedFlags;
    }

    public String getSubtitleText() {
        return subtitleText;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getResultPath() {
        return resultPath;
    }

    /**
     * Null when no selectable filters were set.
     */
    public ArrayList<SelectableFilter> getSelectableFilters() {
        return selectableFilters;
    }

    /**
     * Lazily creates and stores an empty list, so callers never get null, and any items they add
     * stay in this config.
     */
    public ArrayList<LocalResource> getSelectedResources() {
        if (selectedResources == null) {
            selectedResources = new ArrayList<>();
        }
        return selectedResources;
    }

    public boolean isShowPreview() {
        return showPreview;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }
}
