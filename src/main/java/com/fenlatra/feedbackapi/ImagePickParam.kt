package com.fenlatra.feedbackapi

import androidx.annotation.Keep

/**
 * 图片选择器参数
 * @param requestCode 与startActivityForResult对应的request code
 * @param imgCount 最大允许选择图片数量
 */
@Keep
data class ImagePickParam(val requestCode: Int = -1, val imgCount: Int = 0)
