/*
 * Contract for opening media screens, namely the media, image, video and music pickers and the
 * image and video croppers, and for reading what they return. Each start method opens a screen
 * from a Fragment or an Activity with a requestCode. The matching parse method later takes that
 * same requestCode, plus the resultCode and the Intent that come back, and returns the decoded
 * result; the parse methods are annotated as nullable. Choices of media type and image format are
 * bit flags, checked at compile time by the IntDef annotations declared here.
 */
package com.yy.bi.videoeditor.mediapicker;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import tv.athena.annotation.ProguardKeepClass;

/**
 * 媒体选择类
 */
@ProguardKeepClass
public interface IMediaPicker {
    /**
     * Bit flags that can be OR-ed together: MEDIA_TYPE_IMAGE | MEDIA_TYPE_VIDEO is 3, which allows
     * both kinds.
     */
    int MEDIA_TYPE_IMAGE = 0x1;
    int MEDIA_TYPE_VIDEO = 0x2;

    /**
     * Each image format has its own bit, so JPG | PNG is 3 and PNG | GIF | WEBP is 14.
     */
    int IMAGE_TYPE_JPG = 0x1;
    int IMAGE_TYPE_PNG = 0x2;
    int IMAGE_TYPE_GIF = 0x4;
    int IMAGE_TYPE_WEBP = 0x8;
    /**
     * -1 has every bit set, so it contains each of the single format flags above.
     */
    int IMAGE_TYPE_ALL = -1;

    /**
     * flag = true lets lint accept OR-combinations of the listed values, and SOURCE retention
     * means the annotation is gone after compilation.
     */
    @IntDef(flag = true, value = {
            MEDIA_TYPE_IMAGE,
            MEDIA_TYPE_VIDEO,
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface MediaTypeFlag {
    }

    /**
     * Same compile-time check for the image format bits, including IMAGE_TYPE_ALL.
     */
    @IntDef(flag = true, value = {
            IMAGE_TYPE_JPG,
            IMAGE_TYPE_PNG,
            IMAGE_TYPE_GIF,
            IMAGE_TYPE_WEBP,
            IMAGE_TYPE_ALL,
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface ImageTypeFlag {
    }

    /**
     * 启动 视频或者图片选择器
     *
     * @param fragment            uri 结果的回调Fragment
     * @param requestCode         请求码，解析回调结果需要用到
     */
    void startMediaPickerForResult(Fragment fragment, int requestCode, int maxCount, String[] permissions,
                                   int imageType, int mediaType, boolean showControl,
                                   boolean hasCamera, int video_min_duration, int video_max_duration, ArrayList<String> excludeCheckList, ArrayList<MediaCropOption> mediaCropOption);


    /**
     * 启动 视频或者图片选择器
     *
     * @param fragment         uri 结果的回调Fragment
     * @param requestCode      请求码，解析回调结果需要用到
     * @param maxCount         最多可选择图片数量
     * @param permissions      禁用相机等权限
     * @param mediaTypeFlag    可选择图片:MEDIA_TYPE_IMAGE  视频:MEDIA_TYPE_VIDEO 以及 图片和视频都可选择:MEDIA_TYPE_IMAGE|MEDIA_TYPE_VIDEO
     * @param showFuncBar      是否显示功能 list bar，如发帖界面(true) 重新选择(false)
     */
    void startMediaPickerForResult(Fragment fragment, int requestCode, String[] permissions, int maxCount, @MediaTypeFlag int mediaTypeFlag, boolean showFuncBar);


    /**
     * 解析 媒体选择器返回的结果
     */
    @Nullable
    String parseMediaResult(int requestCode, int resultCode, Intent data);


    /**
     * Image picker variant that takes an optional screen title and a switch that limits selectable
     * formats to JPG, JPEG, PNG and GIF.
     */
    void startImagePickerForResult(Fragment fragment, int requestCode, int maxCount, boolean showFuncBar, @Nullable String title, boolean onlySuportJpgJpegPngGif, List<Boolean> box);

    /**
     *  显示图片
     */
    void startImagePickerForResult(Fragment fragment, int requestCode, int maxCount, boolean showFuncBar, boolean showControl, int photoMinWidth, int photoMinHeight, ArrayList<String> excludeCheckList, ArrayList<MediaCropOption> mediaCropOption, List<Boolean> box);


    /**
     * 启动图片裁切界面
     */
    void startImagePickerForResult(Fragment fragment, int requestCode, @Nullable File image_uri, String outputPath, int mode, List<Boolean> box);

    /**
     * 解析 图片选择器返回的结果
     */
    @Nullable
    List<UriResource> parseImageResults(int requestCode, int resultCode, Intent data);

    /**
     * 解析 图片选择器返回的结果
     */
    @Nullable
    UriResource parseImageResult(int requestCode, int resultCode, Intent data);

    /**
     * 启动 视频选择器
     *
     * @param fragment     uri 结果的回调Fragment
     * @param requestCode  请求码，解析回调结果需要用到
     * @param maxCount     最多可选择视频数量
     * @param permissions  禁用相机等权限
     */
    void startVideoPickerForResult(Fragment fragment, int requestCode, String[] permissions, int maxCount);

    /**
     * 解析 视频选择器返回的结果
     */
    @Nullable
    List<UriResource> parseVideoResults(int requestCode, int resultCode, Intent data);


    /**
     * Single-result counterpart of parseVideoResults for the same requestCode, resultCode and
     * Intent; the result may be null.
     */
    @Nullable
    UriResource parseVideoResult(int requestCode, int resultCode, Intent data);

    /**
     * 仅选择单个媒体的选择器
     *
     * @param fragment    fragment
     * @param requestCode requestCode
     * @param permissions permissions
     * @param maxCount    maxCount
     */
    void justSingleMediaPickerForResult(Fragment fragment, int requestCode, @NonNull String[] permissions, int maxCount);

    /**
     * 启动视频裁剪界面
     */
    void startVideoCropperForResult(Activity activity, String inputFilePath, String outputFilePath, long durationLimit, int windowWidth, int windowHeight, int taskId, int requestCode, int videoEditCropMode);

    /**
     * Same as the overload above, but with durationLowerLimit, a second long bound next to
     * durationLimit.
     */
    void startVideoCropperForResult(Activity activity, String inputFilePath, String outputFilePath, long durationLimit, long durationLowerLimit, int windowWidth, int windowHeight, int taskId, int requestCode, int videoEditCropMode);

    /**
     * Adds autoPlay to the Activity form that has both duration bounds.
     */
    void startVideoCropperForResult(Activity activity, String inputFilePath, String outputFilePath, long durationLimit, long durationLowerLimit, int windowWidth, int windowHeight, int taskId, int requestCode, boolean autoPlay, int videoEditCropMode);

    /**
     * Fragment form with only the upper duration bound, plus autoPlay.
     */
    void startVideoCropperForResult(Fragment fragmen, String inputFilePath, String outputFilePath, long durationLimit, int windowWidth, int windowHeight, int taskId, int requestCode, boolean autoPlay, int videoEditCropMode);

    /**
     * Fragment form with both duration bounds and no autoPlay.
     */
    void startVideoCropperForResult(Fragment fragmen, String inputFilePath, String outputFilePath, long durationLimit, long durationLowerLimit, int windowWidth, int windowHeight, int taskId, int requestCode, int videoEditCropMode);

    /**
     * Fullest Fragment form: it adds showControls to autoPlay and both bounds; the crop outcome is
     * read with parseVideoCropResult.
     */
    void startVideoCropperForResult(Fragment fragmen, String inputFilePath, String outputFilePath, long durationLimit, long durationLowerLimit, int windowWidth, int windowHeight, int taskId, int requestCode, boolean autoPlay, boolean showControls, int videoEditCropMode);

    /**
     * 解析 视频裁剪结果
     */
    @Nullable
    VideoCropResult parseVideoCropResult(int requestCode, int resultCode, Intent data);

    /**
     * 启动 音乐选择器
     *
     * @param fragment     uri 结果的回调Fragment
     * @param requestCode  请求码，解析回调结果需要用到
     * @param permissions  禁用相机等权限
     * @param questStyle   风格
     */
    void startMusicPickerForResult(Fragment fragment, int requestCode, String[] permissions, int questStyle);


    /**
     * 解析 音乐选择器返回的结果
     */
    @Nullable
    MusicBean parseMusicResult(int requestCode, int resultCode, Intent data);

}
