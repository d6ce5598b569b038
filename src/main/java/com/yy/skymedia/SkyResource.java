/*
 * Describes one media source by its path, whether it is a still image, and its first video and
 * audio stream. The path constructor passes the path to native code to fill in these fields. The
 * static factories return gap, input/output and solid-colour resources built by native code.
 * Durations and availability are worked out in Java from the two stream fields.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 资源模型
 * 用于描述一份码流的信息
 */
public final class SkyResource {
    static {
        // Runs once when the class loads, before any native method here is called.
        NativeLibraryLoader.load();
    }

    public String mPath = "";                          // 资源路径
    public boolean mIsStatic = false;                  // 是图片数据
    public SkyVideoStream mFirstVideoStream;           // 视频模型
    public SkyAudioStream mFirstAudioStream;           // 音频模型

    /**
     * 生成仅表示空白占位的SkyResource
     */
    @NonNull
    @SuppressWarnings("unused")
    public static SkyResource makeGap() {
        return native_makeGap();
    }

    /**
     * 生成仅指定input和output的SkyResource
     */
    @NonNull
    @SuppressWarnings("unused")
    public static SkyResource makeIO(@NonNull String input, @NonNull String output) {
        return native_makeIO(input, output);
    }

    /**
     * 生成一个纯色画面的SkyResource
     */
    @NonNull
    @SuppressWarnings("unused")
    public static SkyResource makeSolidColor(@NonNull SkyColor color,
                                             int width,
                                             int height) {
        return native_makeSolidColor(color, width, height);
    }

    // 通过路径进行打开资源
    public SkyResource(@NonNull String path) {
        // mPath is set in Java; native code receives the path only as an argument.
        mPath = path;

        // 建立基础信息
        native_fillFields(path);
    }

    /**
     * Leaves the path empty and both streams null, so every duration is 0 and isAvailable is
     * false.
     */
    public SkyResource() {
    }

    /**
     * 资源路径
     */
    @NonNull
    @SuppressWarnings("unused")
    public String getPath() {
        return mPath;
    }

    /**
     * 获取第一个音频流
     */
    @Nullable
    public SkyAudioStream firstAudioStream() {
        return mFirstAudioStream;
    }

    /**
     * 获取第一个视频流
     */
    @Nullable
    public SkyVideoStream firstVideoStream() {
        return mFirstVideoStream;
    }

    /**
     * 音频时长
     */
    @SuppressWarnings("unused")
    public double getAudioDuration() {
        // A missing stream counts as zero duration.
        return mFirstAudioStream != null ? mFirstAudioStream.duration : 0;
    }

    /**
     * 总时长
     */
    @SuppressWarnings("unused")
    public double getDuration() {
        // Video 5.0 with audio 7.5 gives 7.5; with neither stream it gives 0.
        return Math.max(getVideoDuration(), getAudioDuration());
    }

    /**
     * 视频时长
     */
    @SuppressWarnings("unused")
    public double getVideoDuration() {
        return mFirstVideoStream != null ? mFirstVideoStream.duration : 0;
    }

    /**
     * 是否有音频流
     */
    @SuppressWarnings("unused")
    public boolean hasAudioStream() {
        // A stream object with a negative index counts as absent.
        return mFirstAudioStream != null && mFirstAudioStream.streamIndex >= 0;
    }

    /**
     * 是否有视频流
     */
    @SuppressWarnings("unused")
    public boolean hasVideoStream() {
        return mFirstVideoStream != null && mFirstVideoStream.streamIndex >= 0;
    }

    /**
     * 是否载入成功
     */
    @SuppressWarnings("unused")
    public boolean isAvailable() {
        // Either kind of stream is enough for the resource to count as loaded.
        return hasVideoStream() || hasAudioStream();
    }

    /**
     * 是图片资源
     */
    @SuppressWarnings("unused")
    public boolean isStatic() {
        return mIsStatic;
    }

    /**
     * 加载当前路径的信息
     */
    private native void native_fillFields(String path);


    /*下面方法是用于生成特定的SkyResource对象*/
    /**
     * 创建一个仅表示空白占位的SkyResource
     */
    @Nullable
    private native static SkyResource native_makeGap();

    /**
     * 创建仅指定input和output的SkyResource
     */
    @Nullable
    private native static SkyResource native_makeIO(String input, String output);

    /**
     * 创建一个仅承载特定颜色的SkyResource
     */
    @Nullable
    private native static SkyResource native_makeSolidColor(SkyColor color, int width, int height);
}
