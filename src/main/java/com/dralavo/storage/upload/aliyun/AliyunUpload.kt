/*
 * Uploads a local file to an OSS bucket with the Alibaba OSS SDK's asynchronous put and reports a
 * single success or failure, with no progress. subscribe stores the callback, builds the request
 * with public cache-control metadata and starts the task.
 */
package com.dralavo.storage.upload.aliyun

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.dralavo.arch.observable.CancellableSource
import app.network.UploadResult

/**
 * 执行上传过程
 */
internal class AliyunUpload(private val mRequest: AliyunUploadRequest) : CancellableSource<UploadResult> {

    private var task: OSSAsyncTask<*>? = null

    private var callback: CancellableSource.ResultCallback<UploadResult>? = null

    override fun subscribe(callback: CancellableSource.ResultCallback<UploadResult>) {
        this.callback = callback

        val put = PutObjectRequest(mRequest.bucketName, mRequest.objectName, mRequest.uploadFilePath)
        val metaData = ObjectMetadata()
        metaData.cacheControl = "public,max-age=31536000"
        put.metadata = metaData

        // The returned task is kept for cancel; cancelling before subscribe does nothing because
        // task is still null.
        task = mRequest.oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                // The success result carries only the local file path and the request url.
                val r = UploadResult(mRequest.uploadFilePath, mRequest.url)
                this@AliyunUpload.callback?.onSuccess(r)
            }

            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                // Client exception wins over service exception; a generic RuntimeException is used
                // when the SDK supplies neither.
                val exp = clientException ?: serviceException ?: RuntimeException("upload file fail")
                this@AliyunUpload.callback?.onFailure(exp)
            }
        })
    }

    override fun cancel() {
        task?.cancel()
    }
}
