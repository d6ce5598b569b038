/*
 * Holds the input image and a preallocated result buffer for a stylize VN2 call on one Bitmap. It
 * builds the same lazily cached RGBA input as SegVN2Data. Its output image uses the constructor's
 * width and height and the same output pix_fmt constant, but with three bytes per pixel instead of
 * one. The getters return the same cached objects on every call.
 */
package com.dralavo.venus

import android.graphics.Bitmap
import com.venus.Venus2

open class StylizeVN2Data(
        val bitmap: Bitmap,
        val width: Int,
        val height: Int
) : VN2Data<Venus2.VN2_Image, Venus2.VN2_ImageArr>() {

    companion object {
        const val ORI_FMT = 0L   //原始数据格式  VN2_PIX_FMT_RGB
        const val PIX_FMT = 6     //像素数据格式  VN2_PIX_FMT_RGBA
        const val MODEL_FMT = 1   //模型数据格式 MEMORY_READ
        const val CHANNELS = 4   //RGBA 4；RGB或GRAY 3

        const val IMG_NUM = 1
        const val OUTPUT_IMG_DATA_PIX_FMT = 11
        const val OUTPUT_IMG_DATA_PIX_NUM = 1
    }

    /**
     * Output bytes are width times height times 1 times 3, for example 512 by 512 gives 786,432
     * bytes; this value is separate from the input's CHANNELS.
     */
    val channels = 3

    val cachedInputImg by lazy { buildInputImage() }

    val cachedOutputImg by lazy { buildOutputImage() }

    fun buildInputImage(): Venus2.VN2_Image {
        return Venus2.VN2_Image().apply {
            width = bitmap.width
            height = bitmap.height
            data = BitmapBytes.toRgbaBytes(bitmap)
            ori_fmt = ORI_FMT
            pix_fmt = PIX_FMT
            mode_fmt = MODEL_FMT
            // Always true while PIX_FMT is 6; this.channels sets the input image's field, not the
            // class's channels.
            if (PIX_FMT == 6) {
                this.channels = CHANNELS
            }
        }
    }

    fun buildOutputImage(): Venus2.VN2_ImageArr {

        val stylizeResultImgs = Venus2.VN2_ImageArr()
        stylizeResultImgs.imgsNum = IMG_NUM
        stylizeResultImgs.imgsArr =
                arrayOfNulls<Venus2.VN2_Image>(IMG_NUM)
        for (i in 0 until IMG_NUM) {
            stylizeResultImgs.imgsArr[i] = Venus2.VN2_Image()
            stylizeResultImgs.imgsArr[i].data = ByteArray(width * height * OUTPUT_IMG_DATA_PIX_NUM * channels)
            stylizeResultImgs.imgsArr[i].pix_fmt = OUTPUT_IMG_DATA_PIX_FMT
            stylizeResultImgs.imgsArr[i].width = width
            stylizeResultImgs.imgsArr[i].height = height
            stylizeResultImgs.imgsArr[i].rect = FloatArray(4) //仅图片查看器等输出格式才会用到
        }

        return stylizeResultImgs
    }

    override fun getInputImage(): Venus2.VN2_Image {
        return cachedInputImg
    }

    override fun getOutputImage(): Venus2.VN2_ImageArr {
        return cachedOutputImg
    }
}
