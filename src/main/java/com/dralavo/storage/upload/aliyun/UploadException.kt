/*
 * Error thrown when the STS response has a negative code or no data.
 */
package com.dralavo.storage.upload.aliyun

class UploadException(msg: String) : Exception(msg)
