package image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import java.io.File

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

    /**
     * Turns the mask into an alpha mask in place: each pixel's brightness becomes its alpha.
     */
    @JvmStatic
    fun toAlphaMask(mask: Bitmap) {
        val w = mask.width
        val h = mask.height
        val pixels = IntArray(w * h)
        mask.getPixels(pixels, 0, w, 0, 0, w, h)
        for (i in pixels.indices) {
            val p = pixels[i]
            val alpha = (Color.red(p) + Color.green(p) + Color.blue(p)) / 3 * Color.alpha(p) / 255
            pixels[i] = Color.argb(alpha, 255, 255, 255)
        }
        mask.setPixels(pixels, 0, w, 0, 0, w, h)
    }

    /**
     * A copy of src that keeps only what the alpha of mask (same size) covers.
     */
    @JvmStatic
    fun cutOut(src: Bitmap, mask: Bitmap): Bitmap {
        val result = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(src, 0f, 0f, null)
        val paint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN) }
        canvas.drawBitmap(mask, 0f, 0f, paint)
        return result
    }

    /**
     * The picture at path scaled to cover width x height and cropped to it around its centre, or
     * null when it can't be decoded or the size is below 1.
     */
    @JvmStatic
    fun loadCroppedBitmap(path: String, width: Int, height: Int): Bitmap? {
        if (width <= 0 || height <= 0) return null
        val src = BitmapFactory.decodeFile(path) ?: return null
        val scale = maxOf(width.toFloat() / src.width, height.toFloat() / src.height)
        val cropW = (width / scale).toInt().coerceIn(1, src.width)
        val cropH = (height / scale).toInt().coerceIn(1, src.height)
        val left = (src.width - cropW) / 2
        val top = (src.height - cropH) / 2
        val cropped = Bitmap.createBitmap(src, left, top, cropW, cropH)
        val result = Bitmap.createScaledBitmap(cropped, width, height, true)
        if (cropped !== result) cropped.recycle()
        if (src !== cropped) src.recycle()
        return result
    }

    /** Writes the bitmap to path as PNG. */
    @JvmStatic
    fun saveAsPng(path: String, bitmap: Bitmap, quality: Int): Boolean =
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, quality, it) }
}
