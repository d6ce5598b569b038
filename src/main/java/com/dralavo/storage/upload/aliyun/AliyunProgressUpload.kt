/*
 * Uploads a local file to an OSS bucket through the Alibaba OSS SDK's asynchronous put and streams
 * progress and the outcome to an emitter. subscribe2 stores the emitter, builds the request with
 * public cache-control metadata and starts the task. The progress callback keeps the latest
 * snapshot in result and forwards only partial progress. The completion callback then emits one
 * finished result and completes, or emits an error. cancel only has effect after subscribe2 has
 * started a task.
 */
package com.dralavo.storage.upload.aliyun

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.dralavo.arch.observable.EmitterSource
import app.network.UploadResult

internal class AliyunProgressUpload(private val mRequest: AliyunUploadRequest) : EmitterSource<UploadResult> {

    private var task: OSSAsyncTask<*>? = null

    private var callback: EmitterSource.Emitter<UploadResult>? = null

    /**
     * Latest progress snapshot; onSuccess reads its total size, and it stays null if no progress
     * was reported.
     */
    private var result: UploadResult? = null

    override fun subscribe2(callback: EmitterSource.Emitter<UploadResult>) {
        this.callback = callback

        val put = PutObjectRequest(mRequest.bucketName, mRequest.objectName, mRequest.uploadFilePath)
        val metaData = ObjectMetadata()
        metaData.cacheControl = "public,max-age=31536000"
        put.metadata = metaData
        put.progressCallback = OSSProgressCallback { _, currentSize, totalSize ->
            val r = UploadResult(
                mRequest.uploadFilePath,
                mRequest.url,
                currentSize >= totalSize,
                currentSize,
                totalSize
            )
            result = r

            // Full progress is held back so the finished state is emitted once, from onSuccess;
            // 100 of 100 bytes is stored but not sent.
            if (currentSize < totalSize) {
                this@AliyunProgressUpload.callback?.onNext(r)
            }
        }

        task = mRequest.oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                // With a recorded total of 2048, emits a finished result with current and total
                // both 2048; without progress it falls back to the two-argument UploadResult.
                val r = this@AliyunProgressUpload.result?.let {
                    val total = it.totalSize
                    UploadResult(
                        mRequest.uploadFilePath,
                        mRequest.url,
                        true,
                        total,
                        total
                    )
                } ?: UploadResult(mRequest.uploadFilePath, mRequest.url)

                this@AliyunProgressUpload.callback?.onNext(r)
                this@AliyunProgressUpload.callback?.onComplete()
            }

            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                // Uses the client exception first, then the service exception, then a generic
                // RuntimeException if neither is given.
                val exp = clientException ?: serviceException ?: RuntimeException("upload file fail")
                this@AliyunProgressUpload.callback?.onError(exp)
            }
        })
    }

    override fun cancel() {
        task?.cancel()
    }
}
