/*
 * Lets a host supply image picking: onImgPick starts selection for a request code, and
 * onActivityResult turns the returned Intent into image paths.
 */
package com.fenlatra.feedbackapi

import android.app.Activity
import android.content.Intent
import androidx.annotation.Keep
import androidx.annotation.MainThread

/**
 * Both calls are annotated for the main thread; data may be null, yet the result is always a
 * non-null list.
 */
@Keep
interface ImagePicker {

    /**
     * 打开图片选择器
     */
    @MainThread
    fun onImgPick(activity: Activity, pickParam: ImagePickParam)

    /**
     * 获取图片资源
     * @return image paths
     */
    @MainThread
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): List<String>
}
