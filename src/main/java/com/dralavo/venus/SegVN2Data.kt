/*
 * Holds the input image and a preallocated output buffer for a segmentation VN2 call on one
 * Bitmap. The input carries the bitmap's RGBA bytes at the bitmap's own size. The output is a
 * single image sized from the constructor's width and height, regardless of the bitmap's size.
 * Both are built lazily once and returned by the VN2Data getters, so repeated calls share the same
 * objects.
 */
package com.dralavo.venus

import android.graphics.Bitmap
import com.venus.Venus2

open class SegVN2Data(
        val bitmap: Bitmap,
        val width : Int,
        val height: Int
) : VN2Data<Venus2.VN2_Image, Venus2.VN2_ImageArr>() {

    companion object {
        const val ORI_FMT = 0L    //原始数据格式  VN2_PIX_FMT_RGB
        const val PIX_FMT = 6     //像素数据格式  VN2_PIX_FMT_RGBA
        const val MODEL_FMT = 1   //模型数据格式 MEMORY_READ
        const val CHANNELS = 4    //图片通道数 RGBA: 4;RGB或GRAY: 3

        private const val IMG_NUM = 1
        private const val OUTPUT_IMG_DATA_PIX_FMT = 11
        private const val OUTPUT_IMG_DATA_PIX_NUM = 1
    }

    /**
     * One byte per output pixel, so a 256 by 256 buffer holds 65,536 bytes.
     */
    val channels = OUTPUT_IMG_DATA_PIX_NUM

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
            // Always true while PIX_FMT is 6; this.channels here targets the VN2_Image, not this
            // class's output channel count.
            if (PIX_FMT == 6) {
                this.channels = CHANNELS
            }
        }
    }

    fun buildOutputImage(): Venus2.VN2_ImageArr {
        val segImgs = Venus2.VN2_ImageArr()
        segImgs.imgsNum = IMG_NUM
        segImgs.imgsArr =
                arrayOfNulls<Venus2.VN2_Image>(IMG_NUM)
        for (i in 0 until IMG_NUM) {
            segImgs.imgsArr[i] = Venus2.VN2_Image()
            segImgs.imgsArr[i].data = ByteArray(width * height * channels)
            segImgs.imgsArr[i].pix_fmt = OUTPUT_IMG_DATA_PIX_FMT
            segImgs.imgsArr[i].width = width
            segImgs.imgsArr[i].height = height
            segImgs.imgsArr[i].rect = FloatArray(4) //仅图片查看器等输出格式才会用到
        }
        return segImgs
    }

    override fun getInputImage(): Venus2.VN2_Image {
        return cachedInputImg
    }

    override fun getOutputImage(): Venus2.VN2_ImageArr {
        return cachedOutputImg
    }
}
