package com.dralavo.davinci.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.net.Uri
import app.media.decodeFile
import app.media.decodeUri
import com.dralavo.venus.Venus2Utils
import java.io.File

/**
 * Bitmap decoding for the editor (through app.media's decoder) and the mask operations of the cut-out.
 */
object BitmapDecoder {

    fun decode(context: Context, uri: Uri, reqWidth: Int, reqHeight: Int): Bitmap? = decodeUri(context, uri, reqWidth, reqHeight)

    fun decode(context: Context, path: String?): Bitmap? = decodeFile(context, path)

    fun decodeFile(context: Context, path: String?): Bitmap? = path?.let { decodeFile(context, File(it)) }

    fun decodeBitmap(context: Context, uri: Uri): Bitmap? = decodeUri(context, uri)

    /**
     * Binarises a grey mask in place (the segmenter's white person on black): pixels brighter than
     * [threshold] take [color], the others become transparent.
     */
    fun applyThresholdMask(mask: Bitmap, threshold: Int, color: Int) = Venus2Utils.thresholdPixels(mask, threshold, color)

    /** The source cut out by the mask: source pixels kept where the mask (scaled to the source) is opaque. */
    fun applyMask(source: Bitmap, mask: Bitmap): Bitmap {
        val result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(mask, null, Rect(0, 0, source.width, source.height), Paint(Paint.FILTER_BITMAP_FLAG))
        canvas.drawBitmap(source, 0f, 0f, Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN) })
        return result
    }
}
