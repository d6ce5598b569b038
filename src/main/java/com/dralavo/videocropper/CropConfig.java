package com.dralavo.videocropper;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.io.Serializable;

/**
 * What VideoCropActivity is asked to do: the source and output files, the range (start, a fixed
 * length or a min/max length), the clip mode and the output size.
 */
public class CropConfig implements Serializable {
    private String sourcePath;
    private String outputPath;
    /** The start of the range, ms. */
    private long minDuration;
    /** The length of a fixed range, ms. */
    private long maxDuration;
    /** Shortest and longest free range, ms. */
    private long minCropSize;
    private long fixedCropSize;
    private int width;
    private int height;
    /** Clip mode: 0 trim only, 1 fixed output size, 2 and 3 fixed ratio, else free. */
    private int quality;
    private int frameRate;
    /** The range has the fixed length maxDuration. */
    private boolean showGrid;
    private boolean fixedRatio;
    private boolean hasAudio = true;
    private boolean useVideoSort;
    private int compressFreeCount;

    public String getSourcePath() {
        return sourcePath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public long getMinDuration() {
        return minDuration;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    public long getMinCropSize() {
        return minCropSize;
    }

    public long getFixedCropSize() {
        return fixedCropSize;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getQuality() {
        return quality;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public boolean getShowGrid() {
        return showGrid;
    }

    public boolean getFixedRatio() {
        return fixedRatio;
    }

    public static class CropConfigBuilder {
        private final Activity activity;
        private final Fragment fragment;
        private final CropConfig config = new CropConfig();
        private int requestCode;

        public CropConfigBuilder(Activity activity) {
            this.activity = activity;
            this.fragment = null;
        }

        public CropConfigBuilder(Fragment fragment) {
            this.activity = null;
            this.fragment = fragment;
        }

        public CropConfigBuilder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public CropConfigBuilder setVideoPath(String path) {
            config.sourcePath = path;
            return this;
        }

        public CropConfigBuilder setInputPath(String path) {
            return setVideoPath(path);
        }

        public CropConfigBuilder setOutputPath(String path) {
            config.outputPath = path;
            return this;
        }

        public CropConfigBuilder setStartTime(long startMs) {
            config.minDuration = startMs;
            return this;
        }

        public CropConfigBuilder setClipStart(long startMs) {
            return setStartTime(startMs);
        }

        public CropConfigBuilder setMaxDuration(long durationMs) {
            config.maxDuration = durationMs;
            return this;
        }

        public CropConfigBuilder setMinLimit(long minMs) {
            config.minCropSize = minMs;
            return this;
        }

        public CropConfigBuilder setMaxLimit(long maxMs) {
            config.fixedCropSize = maxMs;
            return this;
        }

        public CropConfigBuilder setMaxLength(long maxMs) {
            return setMaxLimit(maxMs);
        }

        public CropConfigBuilder setClipMaxDuration(long maxMs) {
            return setMaxLimit(maxMs);
        }

        public CropConfigBuilder setOutputSize(int width, int height) {
            config.width = width;
            config.height = height;
            return this;
        }

        public CropConfigBuilder setCropMode(int mode) {
            config.quality = mode;
            return this;
        }

        public CropConfigBuilder setAspectRatioType(int type) {
            return setCropMode(type);
        }

        public CropConfigBuilder setUseMask(boolean useMask) {
            config.showGrid = useMask;
            return this;
        }

        public CropConfigBuilder setUseVideoSort(boolean useVideoSort) {
            config.useVideoSort = useVideoSort;
            return this;
        }

        public CropConfigBuilder setHasAudio(boolean hasAudio) {
            config.hasAudio = hasAudio;
            return this;
        }

        public CropConfigBuilder setCompressFreeCount(int count) {
            config.compressFreeCount = count;
            return this;
        }

        public void start() {
            if (activity != null) {
                VideoCropActivity.start(activity, config, requestCode);
            } else if (fragment != null) {
                VideoCropActivity.startFromFragment(fragment, config, requestCode);
            }
        }
    }
}
