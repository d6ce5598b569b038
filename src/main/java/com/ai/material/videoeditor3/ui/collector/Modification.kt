/*
 * Holds one source-to-destination path pair with optional trim times, crop rect, sizes and names;
 * unset fields default to zero or null.
 */
package com.ai.material.videoeditor3.ui.collector

import android.graphics.Rect

data class Modification(
    var srcPath: String,
    var dstPath: String,
    var trimStartTimeMs: Long = 0,
    var trimEndTimeMs: Long = 0,
    var rect: Rect? = null,
    var srcWidth: Int = 0,
    var srcHeight: Int = 0,
    var outputWidth: Int = 0,
    var outputHeight: Int = 0,
    var skyName: List<String>? = null
)
