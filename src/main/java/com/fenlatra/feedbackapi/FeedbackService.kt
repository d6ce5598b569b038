/*
 * Defines the feedback entry contract: a main-thread call that opens feedback, a settable hiid,
 * and a pluggable image picker.
 */
package com.fenlatra.feedbackapi

import android.content.Context
import androidx.annotation.Keep
import androidx.annotation.MainThread

@Keep
interface FeedbackService {

    /**
     * 跳转至反馈页面
     */
    @MainThread
    fun gotoFeedback(context: Context, feedbackParam: FeedbackParam)

    /**
     * Unlike imagePicker, hiid has no main-thread annotation on its accessors.
     */
    var hiid: String?

    /**
     * 设置或者获取图片选择器
     */
    @get:MainThread
    @set:MainThread
    var imagePicker: ImagePicker?
}
