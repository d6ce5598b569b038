/*
 * Builds a UriResource from the JSON stored in an InputBean's localCachePath, reading its "path"
 * and "resourceType" fields. It returns null when the bean or string is null or empty, when the
 * JSON fails to parse, or when the file is missing or unreadable.
 */
package app.media

import android.net.Uri
import android.text.TextUtils
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.File
import org.json.JSONObject

/**
 * 由InputBean中记录的媒体文件生成uriResource
 */
fun createUriResource(bean: InputBean?): UriResource? {

    var resource: UriResource? = null

    bean?.localCachePath?.takeIf { !TextUtils.isEmpty(it) }?.let { s ->
        try {
            val jsonOb = JSONObject(s)
            val path = jsonOb.optString("path")
            val file = File(path)
            if (file.exists() && file.canRead()) {
                // 图片类型为1，其他为2
                val resourceType = if (jsonOb.optString("resourceType") == "image"
                    || jsonOb.optString("resourceType") == "multi_image"
                ) 1 else 2
                resource = UriResource(Uri.fromFile(file), 10_000.toLong(), resourceType)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    return resource
}
