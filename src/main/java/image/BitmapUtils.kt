package image

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Bitmap helpers for segmentation masks.
 */
object BitmapUtils {

    /**
     * Two-level copy of a mask: a pixel whose alpha and brightness are both at least half becomes
     * opaque white, any other transparent black; invert swaps the two.
     */
    @JvmStatic
    fun posterize(src: Bitmap, invert: Boolean): Bitmap {
        val w = src.width
        val h = src.height
        val pixels = IntArray(w * h)
        src.getPixels(pixels, 0, w, 0, 0, w, h)
        for (i in pixels.indices) {
            val p = pixels[i]
            val bright = (Color.red(p) + Color.green(p) + Color.blue(p)) / 3
            val on = Color.alpha(p) >= 128 && bright >= 128
            pixels[i] = if (on != invert) Color.WHITE else Color.TRANSPARENT
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }

    /**
     * The bitmap scaled to exactly width x height, or null for a size below 1.
     */
    @JvmStatic
    fun fitIntoBitmap(src: Bitmap, width: Int, height: Int): Bitmap? {
        if (width <= 0 || height <= 0) return null
        if (src.width == width && src.height == height) return src
        return Bitmap.createScaledBitmap(src, width, height, true)
    }
}
