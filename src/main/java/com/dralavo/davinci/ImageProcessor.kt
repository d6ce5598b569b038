/*
 * Declares a bitmap transform, with an optional Int type, that may return null.
 */
package com.dralavo.davinci

import android.graphics.Bitmap

interface ImageProcessor {
    fun process(srcBitmap: Bitmap): Bitmap?
    fun process(srcBitmap: Bitmap, type: Int): Bitmap?
}
