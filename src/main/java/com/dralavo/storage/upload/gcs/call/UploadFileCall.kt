/*
 * Uploads one file in a single POST to the request's upload URL and reports only the final outcome
 * to a ResultCallback. The request body streams the file, and its progress is only logged. A 2xx
 * response yields one UploadResult. A non-2xx code, an error from the request body or a stream
 * error goes to onFailure. subscribe stores the subscription that cancel later disposes.
 */
package com.dralavo.storage.upload.gcs.call

import com.dralavo.arch.observable.CancellableSource
import com.dralavo.storage.upload.gcs.api.UploadFileApi
import com.dralavo.storage.upload.gcs.request.GcsUploadRequest
import com.dralavo.storage.upload.gcs.request.UploadFileRequestBody
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody
import app.network.LogDelegate
import app.network.UploadResult
import retrofit2.Response
import app.file.MimeUtils
import java.io.File

//上传文件单一情形
class UploadFileCall(private val mRequest: GcsUploadRequest, private val mUploadFileApi: UploadFileApi) :
    CancellableSource<UploadResult> {

    private var disposable: Disposable? = null

    override fun subscribe(callback: CancellableSource.ResultCallback<UploadResult>) {
        val requestBody = UploadFileRequestBody(mRequest.uploadFilePath, object : UploadFileRequestBody.UploadProgressCallback {
            override fun onProgress(uploadFilePath: String, curr: Long, total: Long) {
                LogDelegate.d("GcsFileUpload", "UploadFileCall onProgress, result url:${mRequest.resultUrl()}, curr:${curr}, total:${total}")
            }

            override fun onError(throwable: Throwable) {
                callback.onFailure(throwable)
                LogDelegate.i("GcsFileUpload", "--------- gcsResumeableUpload end onError ---------")
            }
        })
        LogDelegate.i("GcsFileUpload", "--------- UploadFileCall gcsResumeableUpload start ---------")
        LogDelegate.i("GcsFileUpload", "request url:" + mRequest.uploadUrl)
        LogDelegate.i("GcsFileUpload", "request token:" + (if (mRequest.token != null) "***" else null))
        LogDelegate.i("GcsFileUpload", "request uploadFilePath:" + mRequest.uploadFilePath)

        // If the API returns null, the ?. chain skips subscribing, disposable stays null and the
        // callback hears nothing.
        disposable = mUploadFileApi.gcsResumeableUpload(
            mRequest.uploadUrl,
            MimeUtils.getMimeType(File(mRequest.uploadFilePath)),
            File(mRequest.uploadFilePath).length(),
            requestBody)?.map { response: Response<ResponseBody> ->
            LogDelegate.d("GcsFileUpload", "rsp code:" + response.code())
            // For a 2048-byte file, a 2xx response gives UploadResult(path, resultUrl, true, 2048,
            // 2048). The file length is read again here, after the upload.
            if (response.isSuccessful) {
                val fileSize: Long = File(mRequest.uploadFilePath).length()
                val uploadResult = UploadResult(
                    mRequest.uploadFilePath,
                    mRequest.resultUrl(),
                    true,
                    fileSize,
                    fileSize
                )
                LogDelegate.i("GcsFileUpload", "success, result url:" + mRequest.resultUrl())
                LogDelegate.i("GcsFileUpload", "--------- UploadFileCall gcsResumeableUpload end success ---------")

                callback.onSuccess(uploadResult)
            } else {
                // The error body is read to a string once here. With no error body, the message
                // ends in "msg:null".
                val errorMsg = "rsp code:" + response.code() + ", msg:" + response.errorBody()?.string()
                callback.onFailure(Exception(errorMsg))
            }
        }?.subscribe({ }, { throwable -> callback.onFailure(throwable) })
    }

    /**
     * Does nothing before subscribe has stored a subscription, or once that subscription is
     * disposed. Otherwise it disposes the upload subscription.
     */
    override fun cancel() {
        if (disposable != null && disposable?.isDisposed == false) {
            disposable?.dispose()
        }
    }
}
