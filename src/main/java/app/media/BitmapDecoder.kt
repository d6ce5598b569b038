/*
 * Decodes bitmaps from file, content and android.resource URIs, with optional downsampling, and
 * recycles them. decodeUri makes two passes through loadBitmap with one shared Options object. A
 * bounds-only pass fills outWidth and outHeight, calculateInSampleSize picks a subsample factor
 * from those, and a full decode then uses that factor. loadBitmap dispatches on the URI scheme and
 * logs failures instead of throwing.
 */
package app.media

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.UnsupportedSchemeException
import android.net.Uri
import java.io.File
import kotlin.io.use

/**
 * 计算inSampleSize值
 */
fun calculateInSampleSize(
    options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int
): Int {
    // 原始图片的宽高
    val (width: Int, height: Int) = options.run { outWidth to outHeight }
    var inSampleSize = 1

    for (i in 0 until Integer.MAX_VALUE) {

        // The factor grows by one at a time, not by powers of two, until the scaled width and
        // height are each no more than 1.4 times the request. Only the 1.4 bound matters, since it
        // implies the first test. Example: width 4000 and reqWidth 1000 give 4000/2=2000, which is
        // over 1400, then 4000/3=1333, which is not, so the factor is 3.
        if (width / inSampleSize > reqWidth && width / inSampleSize > reqWidth * 1.4) {
            inSampleSize++
            continue
        }

        if (height / inSampleSize > reqHeight && height / inSampleSize > reqHeight * 1.4) {
            inSampleSize++
            continue
        }
        break
    }

    return inSampleSize
}

/**
 * 加载文件图片
 * @param reqWidth 解码后图片期望的宽度，默认0表示使用源图宽
 * @param reqHeight 解码后图片期望的高度，默认0表示使用源图高
 */
fun decodeFile(context: Context, file: File, reqWidth: Int = 0, reqHeight: Int = 0): Bitmap? {
    val uri = Uri.fromFile(file)
    return decodeUri(context, uri, reqWidth, reqHeight)
}

/**
 * 加载res/drawable等图片
 * 加载失败不会抛出异常
 *
 * @param reqWidth 解码后图片期望的宽度，默认0表示使用源图宽
 * @param reqHeight 解码后图片期望的高度，默认0表示使用源图高
 */
fun decodeUri(context: Context, uri: Uri, reqWidth: Int = 0, reqHeight: Int = 0): Bitmap? {
    return BitmapFactory.Options().run {
        inJustDecodeBounds = true
        // The first pass only reads dimensions into this Options, and its return value is ignored.
        loadBitmap(context, uri, this)

        // Subsampling applies only when both sizes are requested; a zero in either keeps the
        // source size and avoids calling calculateInSampleSize with a zero target.
        if (reqWidth != 0 && reqHeight != 0) this.run {
            inSampleSize = calculateInSampleSize(this, reqWidth, reqHeight)
        }
        inJustDecodeBounds = false
        // Disabling density scaling leaves inSampleSize as the only factor on the output size,
        // which matters for the decodeResource path.
        inScaled = false
        try {
            loadBitmap(context, uri, this)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }
}


/**
 * 回收bitmap
 */
fun recycleBitmap(bitmap: Bitmap?) {
    if (bitmap != null && !bitmap.isRecycled) {
        bitmap.recycle()
    }
}

/**
 * The distinct JVM name keeps this extension from clashing with the top-level
 * recycleBitmap(Bitmap?), which compiles to the same static signature in this file class.
 */
@JvmName("recycle")
fun Bitmap?.recycleBitmap() = recycleBitmap(this)

/**
 * 根据uri加载图片
 */
fun loadBitmap(context: Context, uri: Uri, opts: BitmapFactory.Options): Bitmap? {
    // A null scheme skips both branches and reaches the unsupported-scheme log.
    uri.scheme?.run {

        if (this == "file"
            || this == "content"
        ) try {
            // File and content URIs both go through ContentResolver.openInputStream, and use
            // closes the stream after decoding.
            return context.contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, opts)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        }

        if (this == ContentResolver.SCHEME_ANDROID_RESOURCE) try {
            val resPath = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.packageName + "/"
            // The text after the package prefix must be a numeric resource id; anything else
            // throws NumberFormatException, which is caught and gives null.
            val resPackageName = uri.toString().removePrefix(resPath)
            val resRid = resPackageName.toInt()
            return BitmapFactory.decodeResource(context.resources, resRid, opts)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        }

    }

    UnsupportedSchemeException(
        "读取图片信息失败，不支持的uri类型:" + "  " + uri
    ).printStackTrace()

    return null
}
