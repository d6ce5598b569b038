package com.dralavo.storage.upload.gcs.request

import androidx.annotation.Keep
import com.fenlatra.net.ServerHost

@Keep
data class GcsUploadRequest(
    var uploadUrl: String? = null,
    var token: String? = null,
    var objectName: String? = null,
    var uploadFilePath: String? = null,
    var bucketName: String? = null,
    var domain: String? = null,
    var cacheControl: String? = null
){

    companion object {
        private const val GCS_UPLOAD_BASE = "https://storage.googleapis.com/upload/storage/v1/b/"
    }

    /**
     * E.g. bucket "pics" and object "a.jpg" give the base plus
     * "pics/o?uploadType=resumable&name=a.jpg", on the server of the piccut.server setting if set.
     */
    fun gcsResumableMateUrl(): String {
        return ServerHost.resolve(GCS_UPLOAD_BASE + "$bucketName/o?uploadType=resumable&name=$objectName")
    }

    /**
     * Domain and object name are joined with no separator, and a null part becomes the text
     * "null".
     */
    fun resultUrl(): String? {
        return "$domain$objectName"
    }
}
