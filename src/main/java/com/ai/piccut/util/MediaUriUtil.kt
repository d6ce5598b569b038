/*
 * Copies a local file into a new MediaStore entry on API 29 and later, and remembers the result by
 * file name. insertImage fixes the collection to external images under Pictures/dirName and
 * delegates to insertMediaUri. insertMediaUri inserts the row, streams the file into it and caches
 * the outcome in uriCache.
 */
package com.ai.piccut.util

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.ArrayMap
import com.dralavo.commonutil.system.RuntimeContext
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream
import tv.athena.klog.api.KLog

object MediaUriUtil {

    /**
     * Keyed by display name only; a cached null still counts as a hit, so a name whose copy did
     * not succeed keeps returning null.
     */
    var uriCache = ArrayMap<String, Uri?>()

    @JvmStatic
    fun insertImage(path: String?, fileName: String, dirName: String): Uri? =
        insertMediaUri(
            path,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            "image/*",
            fileName,
            Environment.DIRECTORY_PICTURES + File.separator + dirName
        )

    /**
     * 针对android 10以下的兼容性适配
     * @return true 低于10版本
     */
    @JvmStatic
    fun isLegacyStorage(): Boolean {
        // Q is API 29, the level where RELATIVE_PATH and scoped media inserts apply.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
    }

    /**
     * 在媒体库中插入条目并写入文件内容，结果按文件名缓存
     */
    fun insertMediaUri(path: String?, collectionUri: Uri?, mime: String?, fileName: String,
                       relativePath: String?): Uri? {
        // Below API 29 this throws instead of returning null, so callers check isLegacyStorage
        // first.
        if (isLegacyStorage()) {
            throw RuntimeException("android 版本需要大于等于29 ！")
        }
        // A repeated name returns the first result, even if path or relativePath differ.
        if (uriCache.containsKey(fileName)) {
            val uri = uriCache[fileName]
            KLog.d("Android10Util", "find cache uri:$uri")
            return uri
        }
        val resolver = RuntimeContext.getContext().contentResolver ?: return null
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, mime)
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
        }
        val item: Uri? = try {
            // A null collectionUri throws here and is caught, returning null without caching
            // anything.
            resolver.insert(collectionUri!!, values)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        var ret = false
        if (item != null) {
            var output: OutputStream? = null
            try {
                output = resolver.openOutputStream(item)
                output?.let {
                    val file = File(path)
                    if (file.exists()) {
                        FileInputStream(file).use { input ->
                            val buf = ByteArray(1024)
                            // Copies in 1024-byte chunks until read returns -1.
                            do {
                                val read: Int = input.read(buf)
                                if (read == -1) {
                                    break
                                } else {
                                    it.write(buf, 0, read)
                                }
                            } while (true)
                        }
                    }
                    // ret becomes true once the output stream opens and no exception escapes the
                    // copy.
                    ret = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    // A failing close marks the result as failed, since buffered bytes may not
                    // have been written.
                    output?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                    ret = false
                }
            }
        }
        uriCache[fileName] = if (ret) item else null
        return if (ret) item else null
    }


    fun getMimeType(context: Context?, uri: Uri?): String? {
        return if (uri != null && context != null) {
            // Returns the resolver's MIME type, or null when either argument is null.
            return context.contentResolver.getType(uri)
        } else {
            null
        }
    }

}
