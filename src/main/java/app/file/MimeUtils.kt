/*
 * Maps a file's path extension to a MIME type, defaulting to application/octet-stream.
 */
package app.file

import android.text.TextUtils
import android.util.Log
import android.webkit.MimeTypeMap
import java.io.File

object MimeUtils {
    fun getMimeType(file: File): String? {
        var type: String? = ""

        val extension = MimeTypeMap.getFileExtensionFromUrl(file.absolutePath)
        if (!TextUtils.isEmpty(extension)) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        } else if (file.absolutePath.indexOf('.') >= 0) {
            // Takes all text after the first dot anywhere in the path, so /a.b/c gives b/c.
            val sefExtend = file.absolutePath.substring(file.absolutePath.indexOf('.') + 1)
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(sefExtend)
            Log.i("GcsFileUpload","sefExtend=== \$sefExtend ")
        }

        // A null or empty lookup ends here, so the result is never null or empty.
        if (TextUtils.isEmpty(type)) {
            type = "application/octet-stream"
        }

        return type
    }
}
