/*
 * Displays resource and URI images downsampled to about the screen size. setImageResource and
 * setImageURI each decode twice with BitmapFactory. A bounds-only pass fills outWidth and
 * outHeight, and calculateInSampleSize picks a divisor from them. A second pass then decodes in
 * RGB_565, which has no alpha channel, and the result goes to setImageBitmap. An exception in that
 * second pass is printed and null is passed on.
 */
package com.dralavo.davinci.widget

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import com.dralavo.davinci.util.LogUtil

open class FitSizeImageView : androidx.appcompat.widget.AppCompatImageView {
    private val TAG = "FitSizeImageView"

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Tries divisors 1, 2, 3 and so on, and returns the first for which both scaled sides are
     * within 1.4 times the request. For example, 4000x3000 against 1080x1920 fails at 2 because
     * 2000 > 1512, then at 3 passes with 1333 ≤ 1512 and 1000 ≤ 2688, so the result is 3. Sizes
     * that are not positive pass at once and give 1.
     */
    fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        var init = 1
        for (i in 0 until Int.MAX_VALUE) {
            if ((options.outWidth / init <= reqWidth || options.outWidth / init <= reqWidth * 1.4) &&
                (options.outHeight / init <= reqHeight || options.outHeight / init <= reqHeight * 1.4)
            )
                return init
            init++
        }
        return init
    }

    fun decodeSampledUri(uri: Uri?, reqWidth: Int, reqHeight: Int): Bitmap? {
        if (uri == null) return null

        var bitmap: Bitmap? = null
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        decodeUriWithOptions(uri, options)
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

        options.inJustDecodeBounds = false
        options.inPreferredConfig = Bitmap.Config.RGB_565
        try {
            bitmap = decodeUriWithOptions(uri, options)
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
        return bitmap
    }

    fun decodeUriWithOptions(
        uri: Uri,
        options: BitmapFactory.Options?
    ): Bitmap? {
        // Content and file URIs both open through the ContentResolver; android.resource and any
        // other scheme are logged and yield null.
        return when (uri.scheme) {
            "android.resource" -> {
                LogUtil.error(TAG, "不支持的Uri: $uri")
                return null
            }
            ContentResolver.SCHEME_CONTENT,
            ContentResolver.SCHEME_FILE -> {
                try {
                    // In the bounds pass, decodeStream returns no bitmap but fills options; each
                    // pass opens a fresh stream.
                    context.contentResolver.openInputStream(uri).use { `is` -> // Use `BitmapFactory` to decode the `Bitmap` from the
                        // `InputStream`.
                        return BitmapFactory.decodeStream(`is`, null, options)
                    }
                } catch (ignored: Exception) {
                    LogUtil.error(TAG, "Unable to open content: " + uri + " ," + ignored.message)
                    return null
                }
            }
            else -> {
                LogUtil.error(TAG, "不支持的Uri: $uri")
                return null
            }
        }

    }

    fun decodeResource(
        @DrawableRes resId: Int,
        reqWidth: Int,
        reqHeight: Int
    ): Bitmap? {
        var bitmap: Bitmap? = null
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(resources, resId, options)
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

        options.inJustDecodeBounds = false
        options.inPreferredConfig = Bitmap.Config.RGB_565
        try {
            bitmap = BitmapFactory.decodeResource(resources, resId, options)
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
        return bitmap
    }

    /**
     * Decodes to the display's pixel size, not the view's own size.
     */
    override fun setImageResource(@DrawableRes resId: Int) {
        super.setImageBitmap(
            decodeResource(resId, resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
        )
    }

    override fun setImageURI(uri: Uri?) {
        super.setImageBitmap(
            decodeSampledUri(uri, resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
        )
    }

}
