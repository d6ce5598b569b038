/*
 * Uploads one file in a single POST and streams its state to an Emitter. Each progress report from
 * the request body becomes an UploadResult whose boolean is false. A 2xx response adds a final
 * result whose boolean is true, then onComplete. A non-2xx code, a request-body error or a stream
 * error goes to onError. Exceptions thrown while building the call are caught and only logged, so
 * the emitter then receives nothing.
 */
package com.dralavo.storage.upload.gcs.call

import android.util.Log
import com.dralavo.arch.observable.EmitterSource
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

//上传文件并逐次回调进度
class UploadFileMultiCall(private val mRequest: GcsUploadRequest, private val mUploadFileApi: UploadFileApi) :
    EmitterSource<UploadResult> {

    private var disposable: Disposable? = null

    override fun subscribe2(callback: EmitterSource.Emitter<UploadResult>) {
        val requestBody = UploadFileRequestBody(mRequest.uploadFilePath, object : UploadFileRequestBody.UploadProgressCallback {
            // For example, 512 of 2048 bytes sent gives UploadResult(path, resultUrl, false, 512,
            // 2048). The path here comes from the request body, not from mRequest.
            override fun onProgress(uploadFilePath: String, curr: Long, total: Long) {
                val uploadResult = UploadResult(
                    uploadFilePath,
                    mRequest.resultUrl(),
                    false,
                    curr,
                    total
                )
                LogDelegate.d("GcsFileUpload", "UploadFileMultiCall onProgress, result url:${mRequest.resultUrl()}, curr:${curr}, total:${total}")
                callback.onNext(uploadResult)
            }

            override fun onError(throwable: Throwable) {
                callback.onError(throwable)
                LogDelegate.i("GcsFileUpload", "--------- gcsResumeableUpload end onError ---------")
            }
        })
        LogDelegate.i("GcsFileUpload", "--------- UploadFileMultiCall gcsResumeableUpload start ---------")
        LogDelegate.i("GcsFileUpload", "request url:" + mRequest.uploadUrl)
        LogDelegate.i("GcsFileUpload", "request token:" + (if (mRequest.token != null) "***" else null))
        LogDelegate.i("GcsFileUpload", "request uploadFilePath:" + mRequest.uploadFilePath)

        // Exceptions thrown synchronously while building or subscribing the call, such as File
        // rejecting a null uploadFilePath, land in the catch below instead of the emitter.
        try {
            disposable = mUploadFileApi.gcsResumeableUpload(
                mRequest.uploadUrl,
                MimeUtils.getMimeType(File(mRequest.uploadFilePath)),
                File(mRequest.uploadFilePath).length(),
                requestBody)?.map { response: Response<ResponseBody> ->
                LogDelegate.d("GcsFileUpload", "rsp code:" + response.code())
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
                    LogDelegate.i("GcsFileUpload", "--------- UploadFileMultiCall gcsResumeableUpload end success ---------")
                    // The final result repeats the file length for both sizes, so a 2048-byte file
                    // ends with (true, 2048, 2048) before onComplete.
                    callback.onNext(uploadResult)
                    callback.onComplete()
                } else {
                    // A missing error body leaves "msg:null" in the message, and string() consumes
                    // the body.
                    val errorMsg = "rsp code:" + response.code() + ", msg:" + response.errorBody()?.string()
                    callback.onError(Exception(errorMsg))
                }
            }?.subscribe({ }, { throwable -> callback.onError(throwable) })
        } catch (ex: java.lang.Exception){
            ex.printStackTrace()
            Log.e("GcsFileUpload", "UploadFileMultiCall:" + ex)
        }
    }

    /**
     * Does nothing if subscribe2 stored no subscription, which includes when the API returned null
     * or the catch ran. It also does nothing once the subscription is already disposed.
     */
    override fun cancel() {
        if (disposable != null && disposable?.isDisposed == false) {
            disposable?.dispose()
        }
    }


}
