/*
 * Turns a packed RGB buffer (three bytes per pixel, row by row) into an opaque ARGB_8888 Bitmap,
 * setting one pixel at a time.
 */
@file:JvmName("BitmapUtils")

package com.dralavo.venus

import android.graphics.Bitmap
import android.graphics.Color

fun fromRgbBytes(byteArray: ByteArray, width: Int, height: Int): Bitmap {
    val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    for (i in 0 until height) {
        for (j in 0 until width) {
            val index = i * width * 3 + j * 3
            val r = byteArray[index + 0].toInt()
            val g = byteArray[index + 1].toInt()
            val b = byteArray[index + 2].toInt()
            // Kotlin bytes are signed, so values above 127 come back negative; adding 256 restores
            // them (-1 becomes 255).
            bmp.setPixel(j, i, Color.argb(255, if (r < 0) 256 + r else r,
                    if (g < 0) 256 + g else g,
                    if (b < 0) 256 + b else b))
        }
    }
    return bmp
}
