package com.dralavo.storage.upload.gcs.request

import androidx.annotation.Keep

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
        /** The setting piccut.gcs.upload.base points uploads at another storage host, e.g. this machine's. */
        private val GCS_UPLOAD_BASE = System.getProperty("piccut.gcs.upload.base", "https://storage.googleapis.com/upload/storage/v1/b/")
    }

    /**
     * E.g. bucket "pics" and object "a.jpg" give the base plus
     * "pics/o?uploadType=resumable&name=a.jpg".
     */
    fun gcsResumableMateUrl(): String {
        return GCS_UPLOAD_BASE + "$bucketName/o?uploadType=resumable&name=$objectName"
    }

    /**
     * Domain and object name are joined with no separator, and a null part becomes the text
     * "null".
     */
    fun resultUrl(): String? {
        return "$domain$objectName"
    }
}
