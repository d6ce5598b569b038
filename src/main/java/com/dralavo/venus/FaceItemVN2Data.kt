/*
 * Wraps one Bitmap as the input and output pair for a face VN2 call. The input is the bitmap's RGB
 * bytes with fixed format codes, and the output is a face array that starts with zero faces. Each
 * is built once on first access, and every later get returns that same object.
 */
package com.dralavo.venus

import android.graphics.Bitmap
import com.venus.Venus2

class FaceItemVN2Data(
        val bitmap: Bitmap
) : VN2Data<Venus2.VN2_Image, Venus2.VN2_FaceFrameDataArr>() {

    val cachedInputImg by lazy { buildInputImage() }

    val cachedOutputImg by lazy { buildOutputImage() }

    fun buildInputImage() = Venus2.VN2_Image().apply {
        width = bitmap.width
        height = bitmap.height
        data = BitmapBytes.toRgbBytes(bitmap)
        ori_fmt = 0L //VN2_PIX_FMT_RGB
        pix_fmt = 11 // VN2_PIX_FMT_GRAY8
        mode_fmt = 1 // MEMORY_READ
    }

    fun buildOutputImage() = Venus2.VN2_FaceFrameDataArr().apply {
        facesNum = 0
    }

    override fun getInputImage(): Venus2.VN2_Image {
        return cachedInputImg
    }

    override fun getOutputImage(): Venus2.VN2_FaceFrameDataArr {
        return cachedOutputImg
    }
}
