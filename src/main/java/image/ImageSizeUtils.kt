package image

import android.graphics.BitmapFactory
import android.util.Size

/**
 * Size of an image file, read from its header without decoding the pixels. A missing or unreadable
 * file gives 0x0.
 */
object ImageSizeUtils {
    fun getImageSize(path: String): Size {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        return Size(maxOf(options.outWidth, 0), maxOf(options.outHeight, 0))
    }
}
