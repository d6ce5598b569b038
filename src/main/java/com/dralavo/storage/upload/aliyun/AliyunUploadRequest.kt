/*
 * Holds the public URL, object name, local path, bucket and client for one upload.
 */
package com.dralavo.storage.upload.aliyun

import com.alibaba.sdk.android.oss.OSS

data class AliyunUploadRequest(
    val url: String,
    val objectName: String,
    val uploadFilePath: String,
    val bucketName: String,
    val oss: OSS
)
